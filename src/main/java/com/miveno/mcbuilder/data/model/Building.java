package com.miveno.mcbuilder.data.model;

import java.io.Serializable;

/**
 * One catalog entry from document.json; the fragments pass it on in the "content" argument.
 * size holds length, width and height.
 */
public class Building implements Serializable {
    private String id, name, image, image_2;
    private int pack, position;
    private Integer priority;
    private Integer[] size;
    private boolean favourite;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getPack() { return pack; }

    public void setPack(int pack) { this.pack = pack; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    public Integer[] getSize() { return size; }

    public void setSize(Integer[] size) { this.size = size; }

    public boolean getFavourite() { return favourite; }

    public void setFavourite(boolean favourite) { this.favourite = favourite; }

    public Integer getPriority() { return priority; }

    public void setPriority(Integer priority) { this.priority = priority; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getImage_2() { return image_2; }

    public void setImage_2(String image_2) { this.image_2 = image_2; }
}
