package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Joins a list of lyric files to its index bar: the bar shows the first letters of the names
 * (A-Z, "#" for the rest) and a touched letter scrolls the list to its first row.
 */
public class IndexBarController implements RecyclerIndexBar.OnLetterTouchListener {

    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private final Map<String, Integer> firstPositions = new LinkedHashMap<>();

    public IndexBarController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setOnLetterTouchListener(this);
    }

    /**
     * The rows as shown, in order.
     */
    public void setItems(List<LyricFile> items) {
        firstPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            String letter = letterOf(items.get(i).getName());
            if (!firstPositions.containsKey(letter)) {
                firstPositions.put(letter, i);
            }
        }
        if (indexBar != null) {
            indexBar.setLetters(new ArrayList<>(firstPositions.keySet()));
        }
    }

    private static String letterOf(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public void onLetterTouched(String letter) {
        Integer position = firstPositions.get(letter.toUpperCase(Locale.ROOT));
        if (position == null || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Lets go of the list and the bar.
     */
    public void release() {
        if (indexBar != null) {
            indexBar.setOnLetterTouchListener(null);
        }
        indexBar = null;
        recyclerView = null;
    }
}
