import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the jar, and knows the names of the images in its list.
 */
public class ResourceLoader {
	private String[] names;

	public ResourceLoader(String[] names) {
		this.names = names;
	}

	/** The name's position in this loader's list, or -1 when it is not there. */
	public int indexOf(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The image at the resource path name, or null when the jar has none. */
	public Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			return null;
		}
	}
}
