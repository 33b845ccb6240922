/*
 * Mutable holder pairing an optional Long id with a name, where toString returns the name,
 * possibly null.
 */
package net.melsafen.ui;

public class ListItem {

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
