package kd.scm.pds.common.tndaudit;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/** Registry name for the steps run after a tender/quote bill audit. */
public interface ITndBillAfterAuditHandler extends IExtPluginHandler {
}
