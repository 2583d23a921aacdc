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

    public ImageLoader(String paramString)
    {
	try
	{
	    this.buffer = new ByteArrayOutputStream();
	    readResource(paramString, true);
	    // extraChunk is static, so the blob from the most recently constructed loader is spliced
	    // into every image.
	    extraChunk = this.buffer.toByteArray();//读入的数据保存为共享的extraChunk
	    this.buffer.close();
	}
	catch (Exception localException)
	{
	}
    }
/*加载png，若给出目标图片则画在其(paramInt1, paramInt2)处*/
    public final void drawPng(String paramString, Image paramImage, int paramInt1, int paramInt2)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readResource(paramString, false);
	    if (paramImage == null)
	    {
		Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
		 
	    }
	    else
	    {
	    	/**
	    	 * drawImage(Image img, int x, int y, int anchor)
	    	 * anchor为20即TOP | LEFT
	    	 */
		Graphics localGraphics = paramImage.getGraphics();
		localGraphics.drawImage(Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size()), paramInt1, paramInt2, 20);
		    }
	    this.buffer.close();
	}
	catch (Exception localException)
	{
	}
    }
//加载png
    public final Image loadImage(String paramString)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readResource(paramString, false);
	    Image localImage = Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
	    this.buffer.close();
	    return localImage;
	}
	catch (Exception localException)
	{
		// Any failure, including a missing resource, makes this method return null.
		System.out.println(localException);
	}
	return null;
    }

    public final Image loadPngAt(String paramString, int paramInt)
    {
	this.buffer = new ByteArrayOutputStream();
	try
	{
	    readBinResource(paramString, paramInt);
	    Image localImage = Image.createImage(this.buffer.toByteArray(), 0, this.buffer.size());
	    this.buffer.close();
	    return localImage;
	}
	catch (Exception localException)
	{
		System.out.println("GetRawPNGBing:" + localException);
	}
	return null;
    }

    private final void readResource(String paramString, boolean paramBoolean)
    {
	// 25 is the size of the IHDR chunk: 4 length bytes, 4 type bytes, 13 data bytes and a 4-byte
	// CRC. They are counted from the stream because the signature is written separately.
	int i1 = 25;
	try
	{
	    InputStream localInputStream = getClass().getResourceAsStream(paramString);
	    if (!paramBoolean) {
			this.buffer.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 });//PNG文件头
	    }
	    int k;
	    while ((k = localInputStream.read()) >= 0)
	    {
	    this.buffer.write(k);
	    	// i1 reaches 0 after exactly 25 bytes and then drops to -1, so extraChunk is inserted
	    	// only once; in blob mode (paramBoolean true) nothing is added.
	    	if (i1 >= 0){
				i1--;
	    	}
	    if ((i1 == 0) && (!paramBoolean))
	    {
			this.buffer.write(extraChunk, 0, extraChunk.length);
			paramBoolean = true;
	    }
	    }
	    localInputStream.close();
	}
	catch (IOException localIOException)
	{
		System.out.println(localIOException);
	}
    }

    /**
     * At the given offset the packed file holds a 4-byte big-endian length followed by that many
     * PNG bytes without the signature; the length bytes 00 00 01 2C give 300.
     */
    private final void readBinResource(String paramString, int paramInt)
    {
	
	try
	{
	this.buffer.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 });
	DataInputStream localInputStream = new DataInputStream(getClass().getResourceAsStream(paramString));
	localInputStream.skipBytes(paramInt);
	int m = (localInputStream.read() & 0xFF) << 24;
	int j = m | (localInputStream.read() & 0xFF) << 16 | (localInputStream.read() & 0xFF) << 8 | localInputStream.read() & 0xFF;
	byte[] arrayOfByte = new byte[j];
	localInputStream.readFully(arrayOfByte, 0, arrayOfByte.length);
	
	this.buffer.write(arrayOfByte, 0, 25);
	this.buffer.write(extraChunk, 0, extraChunk.length);
	this.buffer.write(arrayOfByte, 25, arrayOfByte.length - 25);
	localInputStream.close();
	   
	}
	catch (IOException localIOException)
	{
	    System.out.println("BinLoad:" + localIOException);
	}
}
}
