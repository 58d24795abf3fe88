package org.cyralio.lite.example.web;

public class ItemDto {

    private String id;

    private String name;

    /**
     * When the item was loaded from its source (not from the cache).
     */
    private long loadedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }
}
