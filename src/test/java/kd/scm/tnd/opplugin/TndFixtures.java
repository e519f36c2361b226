package kd.scm.tnd.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * Shared set-up: records in the stand-in's store, and the host's way of running validators and
 * operations.
 */
public class TndFixtures {

	/** An empty store and a purchaser user logged in from this machine. */
	public static void reset() {
		MemoryStore.clear();
		RequestContext.get().setCurrUserId(7L);
		RequestContext.get().setUserType("1");
		RequestContext.get().setLoginIP("127.0.0.1");
	}

	/** A record of the entity with the given name/value pairs, not stored. */
	public static DynamicObject obj(String entity, Object... pairs) {
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < pairs.length; i += 2) {
			obj.set((String) pairs[i], pairs[i + 1]);
		}
		return obj;
	}

	/** The same record, stored. */
	public static DynamicObject save(String entity, Object... pairs) {
		return store(obj(entity, pairs));
	}

	public static DynamicObject store(DynamicObject obj) {
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	/** A stored project, which the code also reads under its other entity keys. */
	public static DynamicObject project(Object... pairs) {
		return save("src_project", pairs);
	}

	public static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection collection = new DynamicObjectCollection();
		for (DynamicObject row : rows) {
			collection.add(row);
		}
		return collection;
	}

	public static DynamicObject load(String entity, Object id) {
		return BusinessDataServiceHelper.loadSingle(id, entity);
	}

	public static Date days(int days) {
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	/** Runs a validator as the framework does: one data per bill, with its entity key. */
	public static SrcValidatorData validate(ISrcValidator validator, DynamicObject bill, String operation) {
		SrcValidatorData data = new SrcValidatorData();
		data.setBillObj(bill);
		data.setOperation(operation);
		data.setBizObject(bill.getDataEntityType().getName());
		validator.validate(data);
		return data;
	}

	/** Runs a validator and asserts it fails with the given message (null: passes). */
	public static void check(String message, ISrcValidator validator, DynamicObject bill, String op) {
		SrcValidatorData data = validate(validator, bill, op);
		assertEquals(op, message == null, data.isSucced());
		assertEquals(op, message, data.getMessage());
	}

	/** Runs an operation plug-in through the host's events; a cancel stops it before the transaction. */
	public static BeforeOperationArgs operate(AbstractOperationServicePlugIn op, String operationKey, DynamicObject... bills) {
		op.onPreparePropertys(new PreparePropertysEventArgs());
		List<ExtendedDataEntity> entities = new ArrayList<>();
		for (DynamicObject bill : bills) {
			entities.add(new ExtendedDataEntity(bill));
		}
		BeforeOperationArgs before = new BeforeOperationArgs(entities);
		op.beforeExecuteOperationTransaction(before);
		if (!before.isCancel()) {
			op.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, bills));
			SaveServiceHelper.save(bills);
			op.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, bills));
		}
		return before;
	}
}
