/*
 * Models one node of a problem-category tree: a category id, name and content text, flags for
 * display state, and an optional list of child nodes of the same type.
 */
package a.renvazo.data;

import java.util.List;

public class ProblemTreeDTO {

	private int categoryID;
	private String categoryName;
	private String categoryContentText;
	/**
	 * Nodes start collapsed; isSelected and isLast start false by Java defaults until they are
	 * set.
	 */
	private boolean isExpand = false;
	private boolean isSelected;
	private boolean isSub;
	private boolean isLast;
	/**
	 * Stays null until setChildProblems is called, because the constructor creates no list.
	 */
	private List<ProblemTreeDTO> childProblems;

	/**
	 * Only the name, content text, id and isSub are set here; the remaining flags keep their
	 * defaults.
	 */
	public ProblemTreeDTO(String categoryName, String categoryContentText,
			int categoryID, boolean isSub) {
		this.categoryName = categoryName;
		this.categoryContentText = categoryContentText;
		this.categoryID = categoryID;
		this.isSub = isSub;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String name) {
		this.categoryName = name;
	}

	public String getCategoryContentText() {
		return categoryContentText;
	}

	public void setCategoryContentText(String categoryContentText) {
		this.categoryContentText = categoryContentText;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<ProblemTreeDTO> getChildProblems() {
		return childProblems;
	}

	public void setChildProblems(List<ProblemTreeDTO> childProblems) {
		this.childProblems = childProblems;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
