package de.jalnelio.client;

/**
 * One column of the contract table: its header name, its kind of content, its preferred width and
 * whether it is shown.
 */
public class Column {

	private String name;
	private int type;
	private int width;
	private boolean visible;

	public Column(String name, int type, int width, boolean visible) {
		this.name = name;
		this.type = type;
		this.width = width;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public boolean isVisible() {
		return visible;
	}
}
