/*
 * Returns a new raw List of two Plant objects, Fern then Moss, on each call.
 */
package nursery;

import java.util.ArrayList;
import java.util.List;

public class Nursery {
	public List getPlants() {
		List plants = new ArrayList();
		plants.add(new Plant("Fern"));
		plants.add(new Plant("Moss"));
		return plants;
	}
}
