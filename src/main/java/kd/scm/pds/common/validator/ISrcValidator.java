package kd.scm.pds.common.validator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** A check run on a bill before an operation. */
public interface ISrcValidator extends Serializable {

	void validate(SrcValidatorData data);

	/** Bill fields the check needs loaded. */
	default Set<String> getOnPreparePropertys() {
		return new HashSet<>();
	}

	/** Marks the data failed with the message. */
	default void getUnSuccedResult(SrcValidatorData data, String message) {
		data.setSucced(false);
		data.setMessage(message);
	}
}
