/*
 * A searchable list of strings indexed by first letter. updateData turns each string into pinyin
 * with pinyin4j and files it under its first letter, a digit or '#'. It then sorts the models with
 * SortModelComparator and hands them to the adapter and the letter bar. Typing in the clear-text
 * field filters rows by substring, and touching a letter on the bar scrolls to that letter's first
 * row. A row click is reported to the listener as an index into the list last passed to
 * updateData.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SortView extends LinearLayout implements SortBar.OnTouchLetterChangeListener,
        AdapterView.OnItemClickListener, TextWatcher {

    private ClearEditText etClear;
    private ListView lvContent;
    private TextView tvDialog;
    private SortBar sortBar;

    private List<SortModel> list_sort;//全部排序集合
    private SortAdapter sortAdapter;
    private SortModelComparator comparator;
    private List<SortModel> list_filter;//过滤排序集合
    /**
     * Kept only to turn a clicked row back into its original index.
     */
    private List<String> list_data;

    private OnItemClickListener listener;

    public SortView(Context context) {
        super(context);
    }

    /**
     * initData must run first, since initView attaches the adapter it creates.
     */
    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        initView(context);
    }

    public SortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        // The view is inflated without a parent and then added, so the layout root's own params
        // are dropped and LinearLayout defaults apply.
        View view = inflate(context, R.layout.sort_view, null);
        etClear = (ClearEditText) view.findViewById(R.id.et_clear);
        lvContent = (ListView) view.findViewById(com.dalravex.assistance.sgai.R.id.lv_content);
        tvDialog = (TextView) view.findViewById(R.id.tv_dialog);
        sortBar = (SortBar) view.findViewById(R.id.sort_bar);
        sortBar.setTvDialog(tvDialog);
        lvContent.setAdapter(sortAdapter);
        sortBar.setOnTouchLetterChangeListener(this);
        etClear.addTextChangedListener(this);
        lvContent.setOnItemClickListener(this);
        lvContent.setAdapter(sortAdapter);
        addView(view);
    }

    private void initData(Context context) {
        list_sort = new ArrayList<>();
        sortAdapter = new SortAdapter(list_sort, context);
        comparator = new SortModelComparator();
    }

    /**
     * A null list is ignored and empty strings are skipped. Models replace those of list_sort.
     * list_data is kept so clicks can map rows back to indexes in it.
     */
    public void updateData(List<String> list_data) {
        if(list_data == null){
            return;
        }
        this.list_data = list_data;
        list_sort.clear();
        // Reset so that clicks read list_sort until the user filters again.
        list_filter = null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < list_data.size(); i++) {
            if(list_data.get(i).isEmpty()){
                continue;
            }
            SortModel model = new SortModel();
            model.setData(list_data.get(i));
            HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
            String pinYinString = null;
            try {
                pinYinString = PinyinHelper.toHanYuPinyinString(list_data.get(i), hanyuPinyinOutputFormat,"",true);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
            // With retain set to true, characters without pinyin pass through: "北京" gives "B",
            // "abc" gives "A", "3d" gives "3" and "@x" falls to "#".
            String primalLetter = pinYinString.substring(0, 1).toUpperCase();
            if (primalLetter.matches("[A-Z]") || primalLetter.matches("[0-9]")) {
                model.setPrimalLetter(primalLetter);
                if (!list.contains(primalLetter)) {
                    list.add(primalLetter);
                }
            } else {
                model.setPrimalLetter("#");
                if (!list.contains("#")) {
                    list.add("#");
                }
            }
            list_sort.add(model);
        }
        // Letters go to the bar in order of first appearance, each only once.
        sortBar.setList_letters(list);
        Collections.sort(list_sort, comparator);
        sortAdapter.updateData(list_sort);
    }

    private void filterData(String str) {
        list_filter = new ArrayList<>();
        // An empty query shows everything by reusing list_sort itself, so the sort below reorders
        // that list in place.
        if (str.isEmpty()) {
            list_filter = list_sort;
        } else {
            list_filter.clear();
            for (SortModel sortModel : list_sort) {
                String data = sortModel.getData();
                // Case-sensitive match on the original string, not on its pinyin.
                if (data.contains(str)) {
                    list_filter.add(sortModel);
                }
            }
        }
        Collections.sort(list_filter, comparator);
        sortAdapter.updateData(list_filter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterData(s.toString());
    }

    @Override
    public void onTouchLetterChange(String letter) {
        // The adapter returns -1 when no row starts with that letter, and the list then stays
        // where it is.
        int positionForSection = sortAdapter.getPositionForSection(letter.charAt(0));
        if (positionForSection != -1) {
            lvContent.setSelection(positionForSection);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // A null argument is ignored, so a listener cannot be cleared once set.
        if(listener != null){
            this.listener = listener;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String data = "";
        // Once a query has been typed, rows come from the filtered list, since the adapter shows
        // that list.
        if(list_filter == null){
            data = list_sort.get(position).getData();
        }else{
            data = list_filter.get(position).getData();
        }
        // indexOf returns the first match, so duplicate strings all report the index of their
        // first occurrence.
        int index = list_data.indexOf(data);
        if(listener != null){
            listener.OnItemClick(view, index);
        }
    }

    public interface OnItemClickListener{
        void OnItemClick(View view, int position);
    }
}
