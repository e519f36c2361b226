/*
 * Checks whether a qualification reply or its withdrawal is still allowed for the bill's project.
 * It is refused once TndEnrollAptOpenValidator reports the project open for the isaptopen check,
 * or once the project's aptitudedate has passed. Both checks append to one message, and any text
 * in it marks the validator data as failed with the combined message.
 */
package kd.scm.tnd.opplugin.aptitude;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.validator.TndEnrollAptOpenValidator;

public class TndAptutideReplyValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public Set<String> getOnPreparePropertys() {
        Set<String> propertys = new HashSet<>(8);
        propertys.add("project");
        propertys.add("supplier");
        return propertys;
    }

    public void validate(SrcValidatorData validatorData) {
        StringBuilder sb = new StringBuilder();
        // Both checks always run, so both messages can appear together, joined with no separator.
        validAptOpenStatus(validatorData, sb);
        validAptitudeDate(validatorData, sb);
        if (sb.length() > 0) {
            validatorData.setSucced(false);
            validatorData.setMessage(sb.toString());
        }

    }

    public void validAptOpenStatus(SrcValidatorData validatorData, StringBuilder sb) {
        if (new TndEnrollAptOpenValidator().isOpenApt(validatorData.getBillObj().getDynamicObject("project"), "isaptopen")) {
            sb.append(ResManager.loadKDString("本项目已开资审标，请勿再回复或撤销回复。", "TndAptutideReplyValidator_0",
                    "scm-tnd-opplugin", new Object[0]));
        }
    }

    public void validAptitudeDate(SrcValidatorData validatorData, StringBuilder sb) {
        Date aptitudedate =
            validatorData.getBillObj().getDynamicObject("project").getDate("aptitudedate");
        // A project without aptitudedate has no deadline and passes this check.
        if (null == aptitudedate) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A deadline earlier than the server's current time fails, and it is shown in the message
        // as yyyy-MM-dd HH:mm:ss on a 24-hour clock.
        if (aptitudedate.before(TimeServiceHelper.now())) {
            sb.append(String.format(
                ResManager.loadKDString("资审截止时间(%1$s)已过，请勿再回复或撤销回复。", "TndAptutideReplyValidator_1",
                    "scm-tnd-opplugin", new Object[0]),
                sdf.format(aptitudedate)));
        }
    }

}
