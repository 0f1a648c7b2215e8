/*
 * Lists the device's image albums so that one can be picked for AlbumActivity. getPhotoAlbum reads
 * each external image's path, id, bucket id and bucket name, and folds rows with the same bucket
 * id into one PhotoAlbum that counts and collects its paths. A tap puts the chosen album into the
 * result intent under "album", sets result code SELECT_PHOTO and closes the screen.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.AlbumSelectAdapter;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumSelectActivity extends BaseActivity {
    /**
     * Projection order matters: getPhotoAlbum reads columns 0 to 3 by position as path, id, bucket
     * id and bucket name.
     */
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private RelativeLayout common_ib_back_area, common_iv_edit_area;
    private TextView common_title_content;
    private List<PhotoAlbum> albumList;
    private ListView album_select_listView;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_album_select);
        init();
    }

    @Override
    protected void init() {
        initView();
    }

    @Override
    protected void initView() {
        common_title_content = (TextView) findViewById(R.id.common_title_content);
        common_title_content.setText("选择相册");
        common_ib_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
        common_ib_back_area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
        common_iv_edit_area.setVisibility(View.INVISIBLE);
        album_select_listView = (ListView) findViewById(R.id.album_select_listView);
        // The MediaStore query runs here on the main thread, before the adapter is built.
        albumList = getPhotoAlbum();
        AlbumSelectAdapter albumSelectAdapter = new AlbumSelectAdapter(albumList, AlbumSelectActivity.this);
        album_select_listView.setAdapter(albumSelectAdapter);
        album_select_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumSelectActivity.this, AlbumActivity.class);
                Bundle bundle = new Bundle();
                // Indexes albumList directly, so the adapter must show albums in the same order as
                // this list.
                bundle.putParcelable("album", albumList.get(position));
                intent.putExtras(bundle);
                setResult(Constants.ActivityResult.SELECT_PHOTO, intent);
                finish();
            }
        });
    }

    public List<PhotoAlbum> getPhotoAlbum() {
        List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);

        Map<String, PhotoAlbum> map = new HashMap<String, PhotoAlbum>(); //目录ID做Key

        while (cursor.moveToNext()) { //cursor 从MediaStore.EXTERNAL_CONTENT_URI查询获得 包含所有图片的信息记录 。
            String path = cursor.getString(0);
            int id = cursor.getInt(1);
            String dir_id = cursor.getString(2);
            String name = cursor.getString(3);

            // Worked example: rows in buckets A, A, B give two albums, A with count 2 and two
            // paths, and B with count 1 and one path.
            if (map.containsKey(dir_id)) {
                PhotoAlbum ca = map.get(dir_id);
                ca.setCount(ca.getCount() + 1);
                ca.addPhotoItemListItem(path);
                continue;
            } else {
                PhotoAlbum ca = new PhotoAlbum();
                ca.setName(name);
                // Only the first row seen in a bucket sets the album name and the image id passed
                // to setBitmap; later rows add only to the count and the path list.
                ca.setBitmap(id);
                ca.setCount(1);
                ca.addPhotoItemListItem(path);
                map.put(dir_id, ca);
            }
        }
        cursor.close();
        // Albums come out in HashMap key order, which follows the hashing of bucket ids and not
        // names, dates or counts.
        Set<String> key = map.keySet();
        for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
            albumList.add(map.get(it.next()));
        }
        return albumList;
    }

}
