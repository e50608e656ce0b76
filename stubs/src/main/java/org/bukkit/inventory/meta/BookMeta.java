// Stand-in for the Paper server API: a written book's title, author, generation and pages.
// Pages are numbered from 1.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BookMeta extends ItemMeta {
    public enum Generation {
        /**
         * Only one of Paper's four generations is here.
         */
        COPY_OF_COPY
    }

    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();
    private Generation generation;

    public String getTitle() {
        return title;
    }

    public boolean setTitle(String title) {
        this.title = title;
        return true;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setGeneration(Generation generation) {
        this.generation = generation;
    }

    public void addPage(String... newPages) {
        pages.addAll(Arrays.asList(newPages));
    }

    public String getPage(int page) {
        if (page < 1 || page > pages.size()) {
            throw new IllegalArgumentException("Invalid page number " + page + "/" + pages.size());
        }
        return pages.get(page - 1);
    }

    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public boolean hasPages() {
        return !pages.isEmpty();
    }

    public int getPageCount() {
        return pages.size();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIfSet(map, "title", title);
        putIfSet(map, "author", author);
        putIfSet(map, "pages", pages.isEmpty() ? null : getPages());
        putIfSet(map, "generation", generation == null ? null : generation.name());
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load(Map<String, Object> map) {
        super.load(map);
        title = (String) map.get("title");
        author = (String) map.get("author");
        pages = new ArrayList<>((List<String>) map.getOrDefault("pages", List.of()));
        generation = map.get("generation") == null ? null : Generation.valueOf((String) map.get("generation"));
    }
}
