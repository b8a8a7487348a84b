/*
 * Holds a plant's name, set by the constructor and read back through getName.
 */
package nursery;

public class Plant {
	private String name;

	public Plant(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
