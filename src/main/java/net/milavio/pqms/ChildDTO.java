/*
 * Holds one checklist item's data plus the defect classification, note and photos recorded against
 * it. Each of four defect levels (category, issue, problem, location) is kept as an id and name
 * pair. A level is set either through its own setter or through setDefct, which takes an int flag
 * matching the DEFECT_ constants. The photo list is created lazily on the first add. Removing or
 * replacing photos deletes the image files at their photoUri from storage, so the list owns those
 * files.
 */
package net.milavio.pqms;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.milavio.common.photo;

public class ChildDTO {
	public static final int DEFECT_CATEGORY = 1;
	public static final int DEFECT_ISSUE = 2;
	public static final int DEFECT_PROBLEM = 3;
	public static final int DEFECT_LOCATION = 4;
	
	public static final String DEFECT_CATEGORY_STR = "IC";
	public static final String DEFECT_ISSUE_STR = "IS";
	public static final String DEFECT_PROBLEM_STR = "DC0";
	public static final String DEFECT_LOCATION_STR = "LC";
	
	private long id;
	private String itemCode;
	private String itemName;
	private String checkText;
	private int viewType;
	private int checkType;
	private boolean photoYN;
	private boolean reqYN;
	private boolean foldYN;
	private boolean isFold_;
	private boolean checkboxSelected;

	private String defectCategoryID = "";
	private String defectCategoryNM = "";
	private String defectIssueID = "";
	private String defectIssueNM = "";
	private String defectProblemID = "";
	private String defectProblemNM = "";
	private String defectLocationID = "";
	private String defectLocationNM = "";

	private String note = "";
	private ArrayList<photo> defectPhotoList = null;


	public ChildDTO(long id, String itemcode, String itemname, String checktext, int viewtype, int checktype, boolean photoyn, boolean reqyn, boolean foldyn) {
		this.id = id;
		this.itemCode = itemcode;
		this.itemName = itemname;
		this.checkText = checktext;
		this.viewType = viewtype;
		this.checkType = checktype;
		this.photoYN = photoyn;
		this.reqYN = reqyn;
		this.foldYN = foldyn;
		// Fold state starts as the opposite of foldYN: foldyn true gives isFold() false. After
		// that, setFold changes only isFold_, never foldYN.
		this.isFold_ = !this.foldYN;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Defect type is kept in checkType, the same field the constructor fills from checktype.
	 */
	public int getDefectType() {
		return checkType;
	}

	public void setDefectType(int defectType){
		this.checkType = defectType;
	}

	public boolean getPhotoYN() {
		return photoYN;
	}

	public boolean getReqYN() {
		return reqYN;
	}

	public boolean getfoldYN() {
		return foldYN;
	}

	public Boolean isFold() {
		return isFold_;
	}

	public void setFold(boolean isFold) {
		this.isFold_ = isFold;
	}

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

	public void setCheckboxSelected(boolean checkboxSelected) {
		this.checkboxSelected = checkboxSelected;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCheckText() {
		return checkText;
	}

	public void setCheckText(String checkText) {
		this.checkText = checkText;
	}


	public String getCategoryID() {
		return defectCategoryID;
	}

	public String getCategoryName() {
		return defectCategoryNM;
	}

	public void setCategory(String id, String name){
		this.defectCategoryID = id;
		this.defectCategoryNM = name;
	}

	public String getIssueID() {
		return defectIssueID;
	}

	public String getIssueName() {
		return defectIssueNM;
	}

	public void setIssue(String id, String name){
		this.defectIssueID = id;
		this.defectIssueNM = name;
	}

	public String getProblemID() {
		return defectProblemID;
	}

	public String getProblemName() {
		return defectProblemNM;
	}

	public void setProblem(String id, String name){
		this.defectProblemID = id;
		this.defectProblemNM = name;
	}

	public String getLocationID() {
		return defectLocationID;
	}

	public String getLocationName() {
		return defectLocationNM;
	}

	public void setLocation(String id, String name){
		this.defectLocationID = id;
		this.defectLocationNM = name;
	}

	/**
	 * flag picks the level by the DEFECT_ constants, so 3 calls setProblem. Any other value leaves
	 * every field unchanged.
	 */
	public void setDefct(String id, String name, int flag){
		switch(flag){
		case DEFECT_CATEGORY : setCategory(id, name);
			break;
		case DEFECT_ISSUE : setIssue(id, name);
			break;
		case DEFECT_PROBLEM : setProblem(id, name);
			break;
		case DEFECT_LOCATION : setLocation(id, name);
			break;
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ArrayList<photo> getDefectPhotoList() {
		return defectPhotoList;
	}

	public int getPhotoCount(){
		// Returns 0 instead of failing while no photo has been added yet.
		return defectPhotoList != null ? defectPhotoList.size() : 0;
	}
	/**
	 * Replacing the list with another first removes every current photo through
	 * removeDefectPhoto, which deletes its file from storage.
	 */
	public void setDefectPhotoList(ArrayList<photo> defectPhotoList) {
		// The identity check stops a call with the list already held from deleting its own photos'
		// files.
		if(this.defectPhotoList != null && this.defectPhotoList != defectPhotoList){
			// Removing from the last index down keeps the remaining indices valid as the list
			// shrinks.
			for(int i = this.defectPhotoList.size() -1; i >= 0; i--){
				removeDefectPhoto(i);
			}
		}
		this.defectPhotoList = defectPhotoList;
	}
	public void addDefectPhotoList(photo defectPhoto){
		// The list is created on the first add, so getDefectPhotoList returns null until then.
		if(this.defectPhotoList == null)
			this.defectPhotoList = new ArrayList<photo>();
		this.defectPhotoList.add(defectPhoto);
	}

	
	public void removeDefectPhoto(int pos){
		// A pos at or past the size returns without touching the list or any file.
		if(this.defectPhotoList == null || pos >= this.defectPhotoList.size() )
			return;
		
		File imgFile = new File(this.defectPhotoList.get(pos).photoUri);
		Log.i("IMG FILE", this.defectPhotoList.get(pos).photoUri);
		if(imgFile.exists()){
			imgFile.delete();
		}
		// The entry leaves the list even when no file existed at photoUri or delete returned
		// false.
		this.defectPhotoList.remove(pos);		
	}
}
