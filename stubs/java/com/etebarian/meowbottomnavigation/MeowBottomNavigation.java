/*
 * Stand-in for the MeowBottomNavigation widget, which no registry serves: a plain bottom bar with
 * one icon per model, the selected one on a lighter background. Only the members the launcher
 * calls are here.
 */
package com.etebarian.meowbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MeowBottomNavigation extends LinearLayout {

    public interface ShowListener {
        void onShowItem(Model item);
    }

    public interface ClickListener {
        void onClickItem(Model item);
    }

    public interface ReselectListener {
        void onReselectItem(Model item);
    }

    public static class Model {
        private final int id;
        private final int icon;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }
    }

    private static final int COLOR_BAR = Color.rgb(38, 50, 56);
    private static final int COLOR_SELECTED = Color.rgb(84, 110, 122);

    private final List<Model> models = new ArrayList<>();
    private final List<ImageView> cells = new ArrayList<>();
    private ShowListener showListener;
    private ClickListener clickListener;
    private ReselectListener reselectListener;
    private int selectedId = -1;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR_BAR);
    }

    public void add(final Model model) {
        ImageView cell = new ImageView(getContext());
        cell.setImageResource(model.icon);
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onClickItem(model);
                if (model.id != selectedId) {
                    show(model.id, true);
                } else if (reselectListener != null) {
                    reselectListener.onReselectItem(model);
                }
            }
        });
        models.add(model);
        cells.add(cell);
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * animate is ignored here, while the library's bar animates the move to the chosen cell when
     * it is true; this stub only recolours the cells and calls the show listener.
     */
    public void show(int id, boolean animate) {
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            cells.get(i).setBackgroundColor(model.id == id ? COLOR_SELECTED : COLOR_BAR);
            if (model.id == id) {
                selectedId = id;
                if (showListener != null) showListener.onShowItem(model);
            }
        }
    }

    public void setOnShowListener(ShowListener listener) {
        showListener = listener;
    }

    public void setOnClickMenuListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setOnReselectListener(ReselectListener listener) {
        reselectListener = listener;
    }
}
