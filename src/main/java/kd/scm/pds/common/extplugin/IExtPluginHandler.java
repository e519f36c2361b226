package kd.scm.pds.common.extplugin;

import java.io.Serializable;

/** A registered extension step. */
public interface IExtPluginHandler extends Serializable {

	void process(ExtPluginContext context);
}
