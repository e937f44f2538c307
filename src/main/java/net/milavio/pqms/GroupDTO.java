/*
 * Plain holder for a check-sheet section with id, name and sect. Each field is a string that stays
 * null until its setter is called.
 */
package net.milavio.pqms;

/**
 * One section of the check sheet: its code, its name and the SECT that its defect lists use.
 */
public class GroupDTO {
	private String id;
	private String name;
	private String sect;

	public String getId() {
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

	public String getSect() {
		return sect;
	}

	public void setSect(String sect) {
		this.sect = sect;
	}
}
