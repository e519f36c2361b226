/*
 * Carries one bill's audit state from step to step: every ITndBillAuditHandler.process call gets
 * the same instance, so ids, flags and lookups stored by an earlier step are read by later ones.
 * Scalar fields hold null, false or 0 until a step sets them. The collections are created per
 * instance, so two contexts never share them. The three maps without setters can only be filled in
 * place through their getters. The four id sets and negId_QuoteMap can also be replaced whole.
 */
package kd.scm.pds.common.tndaudit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/** State shared by the audit handlers of one bill; sets and maps start empty. */
public class TndBillAuditContext {

	private DynamicObject billObj;
	private String operationKey;
	private String entityName;
	private boolean audit;
	private long billId;
	private long projectId;
	private String suppliertype;
	private long supplierId;
	private String openType;
	private boolean multipackage;
	private String turns;
	/**
	 * The id sets are HashSets: adding an id twice keeps one copy, and iteration order is not
	 * insertion order.
	 */
	private Set<Long> entryIds = new HashSet<>();
	private Set<Long> srcEntryIds = new HashSet<>();
	private Set<Long> purlistIds = new HashSet<>();
	private Set<Long> packageIds = new HashSet<>();
	/**
	 * This map has no setter, so steps put entries into the map its getter returns.
	 */
	private Map<String, DynamicObject> compKey_compObjMap = new HashMap<>();
	private Map<Long, DynamicObject> negId_QuoteMap = new HashMap<>();
	private Map<String, List<String>> compKey_compConfigMap = new HashMap<>();
	private String compKey;
	/**
	 * Stays 0 until a step sets it. It is an int, kept apart from the String openType.
	 */
	private int packageOpenType;

	public DynamicObject getBillObj() {
		return billObj;
	}

	public void setBillObj(DynamicObject billObj) {
		this.billObj = billObj;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public boolean isAudit() {
		return audit;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public String getSuppliertype() {
		return suppliertype;
	}

	public void setSuppliertype(String suppliertype) {
		this.suppliertype = suppliertype;
	}

	public long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(long supplierId) {
		this.supplierId = supplierId;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public boolean isMultipackage() {
		return multipackage;
	}

	public void setMultipackage(boolean multipackage) {
		this.multipackage = multipackage;
	}

	public String getTurns() {
		return turns;
	}

	public void setTurns(String turns) {
		this.turns = turns;
	}

	public Set<Long> getEntryIds() {
		return entryIds;
	}

	/**
	 * This replaces the set itself. A reference taken earlier from getEntryIds keeps pointing at
	 * the old set and no longer sees changes made through the context.
	 */
	public void setEntryIds(Set<Long> entryIds) {
		this.entryIds = entryIds;
	}

	public Set<Long> getSrcEntryIds() {
		return srcEntryIds;
	}

	public void setSrcEntryIds(Set<Long> srcEntryIds) {
		this.srcEntryIds = srcEntryIds;
	}

	public Set<Long> getPurlistIds() {
		return purlistIds;
	}

	public void setPurlistIds(Set<Long> purlistIds) {
		this.purlistIds = purlistIds;
	}

	public Set<Long> getPackageIds() {
		return packageIds;
	}

	public void setPackageIds(Set<Long> packageIds) {
		this.packageIds = packageIds;
	}

	public Map<String, DynamicObject> getCompKey_compObjMap() {
		return compKey_compObjMap;
	}

	public Map<Long, DynamicObject> getNegId_QuoteMap() {
		return negId_QuoteMap;
	}

	/**
	 * A null argument is stored as given, after which getNegId_QuoteMap returns null instead of an
	 * empty map.
	 */
	public void setNegId_QuoteMap(Map<Long, DynamicObject> negId_QuoteMap) {
		this.negId_QuoteMap = negId_QuoteMap;
	}

	public Map<String, List<String>> getCompKey_compConfigMap() {
		return compKey_compConfigMap;
	}

	public String getCompKey() {
		return compKey;
	}

	public void setCompKey(String compKey) {
		this.compKey = compKey;
	}

	public int getPackageOpenType() {
		return packageOpenType;
	}

	public void setPackageOpenType(int packageOpenType) {
		this.packageOpenType = packageOpenType;
	}
}
