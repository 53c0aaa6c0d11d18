/*
 * Groups the slots of one issue in order and creates that issue's folder under a given base
 * directory. The folder is made only when it stays inside the base.
 */
package com.dravatix.sdk.ad;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Issue {

	private String issueID;
	private String issuePath;
	private ArrayList<Slot> arrSlot;

	public Issue(String issueID) {
		arrSlot = new ArrayList<Slot>();
		this.issueID = issueID;
	}

	/**
	 * For path "/data/c" and id "7", the folder is "/data/c/7". If the id leads outside the base,
	 * issuePath stays null.
	 */
	public void setIssuePath(String path) {
		File base = new File(path + "/");
		File file = new File(path + "/" + issueID + "/");
		if (isWithin(base, file)) {
			file.mkdirs();
			issuePath = file.getAbsolutePath();
		}
	}

	/**
	 * Compares canonical paths, and the separator in the prefix stops "/data/c" from accepting
	 * "/data/cx"; an IOException counts as outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public String getIssuePath() {
		return issuePath;
	}

	public String getIssueID() {
		return issueID;
	}

	/**
	 * Returns the same value as getIssuePath.
	 */
	public String getContentPath() {
		return issuePath;
	}

	public void addSlot(Slot slot) {
		arrSlot.add(slot);
	}

	/**
	 * The previous list is emptied first, so any reference to it taken from getSlots sees no slots
	 * afterwards.
	 */
	public void setSlots(ArrayList<Slot> arrSlot) {
		this.arrSlot.clear();
		this.arrSlot = arrSlot;
	}

	public Slot getSlot(int position) {
		return arrSlot.get(position);
	}

	public ArrayList<Slot> getSlots() {
		return arrSlot;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("issue(" + issueID + ") - ");
		for (Slot slot : arrSlot) {
			sb.append("slot(" + slot.getSlotID() + "/" + slot.getSlotType() + ") ");
		}
		return sb.toString();
	}

}
