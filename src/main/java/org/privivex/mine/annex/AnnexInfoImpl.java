/*
 * Holds the description of one attachment as plain values: string fields for its record, names,
 * links, repository and location, a byte array for its content, and an int status. Each setter
 * only stores its argument and each getter only returns the stored field. Nothing is checked,
 * converted or defaulted beyond Java's own defaults, so a field that was never set reads as null,
 * or as 0 for status.
 */
package org.privivex.mine.annex;

/**
 * One stored attachment as the transactors describe it: its record, its file and its links.
 */
public class AnnexInfoImpl implements AnnexInfo {

	private String id;

	private String name;

	private String type;

	private String fieldName;

	private String objectID;

	private String objectName;

	private String fullName;

	private String trueName;

	private String linkString;

	private String thumb;

	private String repository;

	private String repositoryMap;

	private String location;

	private String path;

	private String memo;

	/**
	 * Kept as text; nothing here parses or checks its form.
	 */
	private String time;

	private String physicalPath;

	/**
	 * The array is stored as given and getContent hands back that same array, so a change made
	 * through either reference shows through the other.
	 */
	private byte[] content;

	/**
	 * This class declares only a getter for it; the field starts at 0.
	 */
	private int status;

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getLinkString() {
		return linkString;
	}

	public void setLinkString(String linkString) {
		this.linkString = linkString;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getRepositoryMap() {
		return repositoryMap;
	}

	public void setRepositoryMap(String repositoryMap) {
		this.repositoryMap = repositoryMap;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhysicalPath() {
		return physicalPath;
	}

	public void setPhysicalPath(String physicalPath) {
		this.physicalPath = physicalPath;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

}
