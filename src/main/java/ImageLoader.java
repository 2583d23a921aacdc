/*
 * Rebuilds PNG images from resources stored without the PNG signature. The constructor reads a raw
 * blob into the static extraChunk. Each load writes the signature, the first 25 resource bytes,
 * extraChunk and then the rest into buffer, and Image.createImage decodes the result. loadPngAt
 * does the same for one image stored inside a packed file. buffer is replaced on every call, so
 * one instance serves one load at a time.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//资源中的PNG不含文件头，读取时补回文件头，并在IHDR块之后插入共享的extraChunk数据
public final class ImageLoader
{
    static byte[] extraChunk;
    ByteArrayOutputStream buffer;

    public ImageLoader(String name)
    {
	try
	{
	    this.buffer = new ByteArrayOutputStream();
	    readResource(name, true);
	    // extraChunk is static, so the blob from the most recently constructed loader is spliced
	    // into every image.
	    extraChunk = this.buffer.toByteArray();//读入的数据保存为共享的extraChunk
	    this.buffer.close();
	}
	catch (Exception e)
	{
	}
    }
/*加载png，若给出目标图片则画在其(x, y)处*/
    public final void drawPng(String name, Image target, int x, int y)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readResource(name, false);
	    if (target == null)
	    {
		Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
		 
	    }
	    else
	    {
	    	/**
	    	 * drawImage(Image img, int x, int y, int anchor)
	    	 * anchor为20即TOP | LEFT
	    	 */
		Graphics g = target.getGraphics();
		g.drawImage(Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size()), x, y, 20);
		    }
	    this.buffer.close();
	}
	catch (Exception e)
	{
	}
    }
//加载png
    public final Image loadImage(String name)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readResource(name, false);
	    Image image = Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
	    this.buffer.close();
	    return image;
	}
	catch (Exception e)
	{
		// Any failure, including a missing resource, makes this method return null.
		System.out.println(e);
	}
	return null;
    }

    public final Image loadPngAt(String name, int offset)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readBinResource(name, offset);
	    Image image = Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
	    this.buffer.close();
	    return image;
	}
	catch (Exception e)
	{
		System.out.println("GetRawPNGBing:" + e);
	}
	return null;
    }

    private final void readResource(String name, boolean raw)
    {
	// 25 is the size of the IHDR chunk: 4 length bytes, 4 type bytes, 13 data bytes and a 4-byte
	// CRC. They are counted from the stream because the signature is written separately.
	int ihdrLeft = 25;
	try
	{
	    InputStream in = getClass().getResourceAsStream(name);
	    if (!raw) {
			this.buffer.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 });//PNG文件头
	    }
	    int b;
	    while ((b = in.read()) >= 0)
	    {
	    this.buffer.write(b);
	    	// ihdrLeft reaches 0 after exactly 25 bytes and then drops to -1, so extraChunk is inserted
	    	// only once; in blob mode (raw true) nothing is added.
	    	if (ihdrLeft >= 0){
				ihdrLeft--;
	    	}
	    if ((ihdrLeft == 0) && (!raw))
	    {
			this.buffer.write(extraChunk, 0, extraChunk.length);
			raw = true;
	    }
	    }
	    in.close();
	}
	catch (IOException e)
	{
		System.out.println(e);
	}
    }

    /**
     * At the given offset the packed file holds a 4-byte big-endian length followed by that many
     * PNG bytes without the signature; the length bytes 00 00 01 2C give 300.
     */
    private final void readBinResource(String name, int offset)
    {
	
	try
	{
	this.buffer.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 });
	DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
	in.skipBytes(offset);
	int length = (in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF;
	byte[] data = new byte[length];
	in.readFully(data, 0, data.length);
	
	this.buffer.write(data, 0, 25);
	this.buffer.write(extraChunk, 0, extraChunk.length);
	this.buffer.write(data, 25, data.length - 25);
	in.close();
	   
	}
	catch (IOException e)
	{
	    System.out.println("BinLoad:" + e);
	}
}
}
