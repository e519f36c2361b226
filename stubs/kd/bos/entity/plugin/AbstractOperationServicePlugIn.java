// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * An operation plug-in: the host calls these events in order; each does nothing by default.
 */
public abstract class AbstractOperationServicePlugIn {

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
