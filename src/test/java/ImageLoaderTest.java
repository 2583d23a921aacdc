/*
 * Rebuilds images from resource files with the palette from "/pal": a whole image, one drawn into
 * a mutable sheet, and one frame read from a packed file at a byte offset. Each is checked by size
 * and by the colour of its pixel at (5, 5); a missing resource gives null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest
{
    static ImageLoader loader;

    // Image decoding needs the MIDP host.
    @BeforeClass
    public static void host()
    {
	Game.start();
	loader = new ImageLoader("/pal");
    }

    @Test
    public void imageRebuiltFromThePaletteAndASignaturelessFile()
    {
	Image kid = loader.loadImage("/kid");
	assertEquals(96, kid.getWidth());
	assertEquals(32, kid.getHeight());
	assertEquals(0x1e3cc8, Game.colour(kid));
	// drawPng draws into an existing image at (0, 0) instead of returning a new one.
	Image sheet = Image.createImage(128, 80);
	loader.drawPng("/t2", sheet, 0, 0);
	assertEquals(0xd2b464, Game.colour(sheet));
	assertNull(loader.loadImage("/none"));
    }

    @Test
    public void frameRebuiltFromAPackedFileAtAnOffset()
    {
	// Frame 19 of world 1 lies at offset 188, in the fourth frame colour.
	Image frame = loader.loadPngAt("/world1.dat", 188);
	assertEquals(16, frame.getWidth());
	assertEquals(0x808080, Game.colour(frame));
    }
}
