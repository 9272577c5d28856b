/*
 * Shows the categories of one level in both a list and a grid, loading them through a background
 * server request. The level comes from the arguments or saved state in onCreate. onCreateView
 * titles the shared toolbar and starts the request. The handler then reads the WebserviceMess
 * result on the thread that created the fragment, marks bookmarks through BookMarkDB and binds one
 * CategoryAdapter to both views. onResume reapplies the bookmark marks to the loaded list each
 * time the fragment returns.
 */
package com.jalnotia.conversation.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.adapter.CategoryAdapter;
import com.jalnotia.conversation.common.AdsUtil;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.WebserviceMess;
import com.jalnotia.conversation.controller.ServerDataController;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.util.ArrayList;

public class CommunicateFragment  extends Fragment {

    Toolbar toolbar;
    GeneralEntry Entry = new GeneralEntry();
    ListView listView;
    GridView gridviewCategory;
    ArrayList<GeneralEntry> lstcategory;
    CategoryAdapter adapter;
    private View fragment;

    /**
     * Defaults to 1 when neither the arguments nor the saved state hold a level.
     */
    int level = 1;

    public static CommunicateFragment newInstance(int level) {
        CommunicateFragment fragment = new CommunicateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_CATEGOEY_LEVEL", level);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Saved state is read after the arguments, so after recreation the saved level wins over the
     * one passed to newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            level = args.getInt("EXTRA_CATEGOEY_LEVEL");
        }

        if (savedInstanceState != null) {
            level = savedInstanceState.getInt("EXTRA_CATEGOEY_LEVEL");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored with putSerializable as a boxed Integer, which getInt in onCreate reads back.
        outState.putSerializable("EXTRA_CATEGOEY_LEVEL", level);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        // Levels other than 1, 2 and 3 leave the toolbar title as the activity last set it.
        switch (level)
        {
            case 1:
                toolbar.setTitle(getString(R.string.menu_level1));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.menu_level2));
                break;
            case 3:
                toolbar.setTitle(getString(R.string.menu_level3));
                break;
        }


        listView = fragment.findViewById(R.id.listcategory);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        getData();

        ViewGroup layout = fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMob(getActivity(), layout);

        return fragment;
    }

    private void getData()
    {
        WebserviceMess ws = new WebserviceMess();
        // message id 5 requests the categories of a level
        ws.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_COMMUNICATE);
        ws.setData(level);
        ServerDataController controller = new ServerDataController(getActivity(), handler, ws);
        // Runs on the thread pool rather than AsyncTask's serial default, so it does not queue
        // behind other tasks; the controller is given handler, whose callback below reads the
        // result.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message ms) {

            // Both views fade in even when the result is missing or empty, and in that case they
            // keep no adapter.
            UtilFunction.fadeInView(listView, 400);
            UtilFunction.fadeInView(gridviewCategory, 400);

            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null)
                return false;
            lstcategory = (ArrayList<GeneralEntry>) obj.getData();
            if (lstcategory == null || lstcategory.size() == 0) {
            } else {
                // The response can arrive after the fragment has left its activity, when
                // getActivity is null, so binding stops there.
                if (getActivity() == null || isAdded() == false)
                    return false;

                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                bookMarkDB.setCategoryBookMark(lstcategory);
                adapter = new CategoryAdapter(getActivity(), lstcategory);
                // One adapter instance feeds both the list and the grid, so a single setData in
                // onResume refreshes both.
                listView.setAdapter(adapter);
                gridviewCategory.setAdapter(adapter);
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a successful load: it re-reads the bookmark marks into the same entries
        // and refreshes the shared adapter, so marks changed while the fragment was in the
        // background show up.
        if (adapter != null && lstcategory != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }
}
