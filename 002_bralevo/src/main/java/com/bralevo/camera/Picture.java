package com.bralevo.camera;

/**
 * Picture saved from the Camera window: the image in Base64, its format ("PNG" or "JPG") and its
 * size in pixels.
 */
public class Picture
{
    /**
     * Plain holder with no checks in its setters, so any field stays null or zero until set.
     */
    private String base64;
    private String format;
    private int width;
    private int height;

    public String getBase64()
    {
        return base64;
    }

    public void setBase64(String base64)
    {
        this.base64 = base64;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }
}
