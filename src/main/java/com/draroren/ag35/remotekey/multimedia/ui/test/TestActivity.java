/*
 * Shows a test screen and, as soon as it is created, asks the Ximalaya open SDK for its category
 * list, printing each category's name and id to standard output. A loading flag keeps a second
 * request from starting while one is pending; both SDK callbacks reset it, so the next call can go
 * ahead. Taps on the two text views reach onClick through the ButterKnife binding, but neither
 * case does anything.
 */
package com.draroren.ag35.remotekey.multimedia.ui.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterMusic;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends AppCompatActivity {
    @BindView(R.id.getShenShi)
    TextView getShenShi;
    @BindView(R.id.tvLog)
    TextView tvLog;
    RouterMusic rMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_test);
        ButterKnife.bind(this);
        // Looks up the RouterMusic implementation from the router once per activity creation.
        rMusic = Router.get(RouterMusic.class);
        getGetShenshi();
    }

    /**
     * Both ids are routed here by the binding's debouncing listeners.
     */
    @OnClick({R.id.getShenShi, R.id.tvLog})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getShenShi:
                break;
            case R.id.tvLog:
                break;
        }
    }

    /**
     * True from the moment a request starts until its success or error callback runs.
     */
    private boolean mLoading = false;

    public void getGetShenshi() {

        // While a request is pending, further calls return without starting another.
        if (mLoading) {
            return;
        }
        mLoading = true;

        // An empty map means the request is sent with no extra parameters.
        final Map<String, String> picinfomap = new HashMap<>();

        CommonRequest.getCategories(picinfomap, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList object) {
                if (object != null) {
                    if (null != object) {
                        if (object.getCategories() != null && object.getCategories().size() != 0) {
                            for (int i = 0; i < object.getCategories().size(); i++) {
                                // Prints one line per category, its name and id joined by "|".
                                System.out.println("张：" + object.getCategories().get(i).getCategoryName() + "|" + object.getCategories().get(i).getId());
                            }

                        }
                    }
                }
                // Cleared after printing, and also when the response is null or has no categories.
                mLoading = false;
            }

            @Override
            public void onError(int int1, String str) {
                // Cleared on error too, otherwise every later call would return early.
                mLoading = false;
            }
        });
    }
}
