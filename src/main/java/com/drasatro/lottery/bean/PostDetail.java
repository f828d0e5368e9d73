/*
 * Mutable bean for a post: each private field has one getter and one setter that read or assign it
 * directly, and nested ItemEntry objects carry label, value and url strings. Nothing is set at
 * construction, so strings and items start null, numbers at zero and selected at false.
 */
package com.drasatro.lottery.bean;

import java.util.List;

public class PostDetail {

    private String title;
    private String name;

    private int category;

    private boolean selected;

    private String description;

    private int count;

    private long timestamp;

    private List<ItemEntry> items;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this post's items.
     */
    public List<ItemEntry> getItems(){
        return this.items;
    }

    public String getTitle(){
        return this.title;
    }

    public String getName(){
        return this.name;
    }

    public int getCategory(){
        return this.category;
    }

    public String getDescription(){
        return this.description;
    }

    public int getCount(){
        return this.count;
    }

    public long getTimestamp(){
        return this.timestamp;
    }

    public boolean isSelected(){
        return this.selected;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getItems.
     */
    public void setItems(List<ItemEntry> items){
        this.items = items;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setCategory(int category){
        this.category = category;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    /**
     * Static, so an entry holds no reference to a PostDetail and can be built on its own.
     */
    public static class ItemEntry{
        private String label;
        private String value;
        private String url;

        public String getValue(){
            return this.value;
        }

        public String getUrl(){
            return this.url;
        }

        public String getLabel(){
            return this.label;
        }

        public void setValue(String value){
            this.value = value;
        }

        public void setUrl(String url){
            this.url = url;
        }

        public void setLabel(String label){
            this.label = label;
        }
    }
}
