/*
 * Supplies the FAQ list rows. The constructor reads the title and text string arrays once. getView
 * fills a row for each index and gives its title a click listener that holds that row's text view.
 * Rows have no backing item objects, so getItem returns null and the item id is the position.
 */
package com.ws.up.ui.frags.faq;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;

/** faq列表适配器 */
class FaqAdapter extends BaseAdapter
  { final FaqFragment owner;
    String[]          Title= new String[0], Text= new String[0];
    int               count= 0;

    FaqAdapter(FaqFragment owner)
      { super();
        this.owner= owner;
        try
          { Title= CoreData.appContext.getResources().getStringArray(R.array.faq_title_list);
            Text= CoreData.appContext.getResources().getStringArray(R.array.faq_text_list);
          } catch(Throwable e)
          { CoreData.reportError(e); }
        // The row count is the shorter array's length: 5 titles and 4 texts give 4 rows, so
        // getView never indexes past either array. If loading fails, both arrays stay empty and
        // the count is 0.
        count= Title.length;
        if (count > Text.length) count= Text.length;
      }

    @Override
    public int getCount()
      { return count; }
    @Override
    public Object getItem(int pos)
      { return null; }
    @Override
    public long getItemId(int pos)
      { return pos; }
    @Override
    public View getView(int pos,
                        View cv,
                        ViewGroup parent)
      { if (cv == null)
          { cv= View.inflate(owner.getActivity(), R.layout.faq_list_item, null);
            cv.setOnClickListener(null);
          }
        TextView TVtitle= (TextView)cv.findViewById(R.id.title);
        TextView TVText= (TextView)cv.findViewById(R.id.text);
        TVtitle.setText(Title[pos]);
        // Indents every line of the answer by two spaces: "a\nb" becomes "  a\n  b".
        TVText.setText("  " + Text[pos].replaceAll("\n", "\n  "));
        TVtitle.setOnClickListener(new FaqTitleClickListener(this, TVText));
        return cv;
      }
  }
