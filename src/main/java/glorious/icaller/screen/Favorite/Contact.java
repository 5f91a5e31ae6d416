package glorious.icaller.screen.Favorite;

/**
 * One row of the contact pickers and lists: the display name, its sort key and the contact id.
 */
public class Contact {
	private String name;
	private String sortKey;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
