/*
 * Reads audio entries from the device's external media store, turns them into CommTrackBean items
 * and loads album cover bitmaps for them. getmusic builds a fresh list on each call. It fills one
 * bean per cursor row through static scratch fields (name, id, singer, path and the rest), and
 * getmusicCount also writes name. The result stays in the public static list, and song keeps the
 * bean of the last row read. getArtwork tries the album art provider first, then
 * getArtworkFromFile, then getDefaultArtwork, and uses computeSampleSize to shrink large images.
 * formatTime and getAlbumArt are standalone helpers.
 */
package com.draroren.ag35.remotekey.multimedia.ui.localmusic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.carassist.bt.common.user.UserManager;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicUtils {
    /**
     * Base URI of the media store's album art; appending an album id gives that album's cover URI,
     * which both getArtwork and getArtworkFromFile open.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Holds the bean built for the most recent cursor row in getmusic, including a row that the
     * extension filter then left out of the list.
     */
    public static CommTrackBean song;
    /**
     * Scratch value overwritten for each row read, by both getmusic and getmusicCount.
     */
    private static String name;
    private static long id;
    private static long albumId;
    private static String path;
    private static long size;
    /**
     * Replaced with a new list at the start of every getmusic call; a caller holding the old
     * reference keeps the previous results.
     */
    public static List<CommTrackBean> list;
    private static int duration;
    private static String singer;

    //查询本地MUSIC
    public static List<CommTrackBean> getmusic(Context context) {
        // Reads every row of the external audio table in title-key order and returns only entries
        // with a non-null display name and artist whose title ends in .mp3 or .aac.
        list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        // A null cursor leaves the list empty and it is returned as is.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                song = new CommTrackBean();
                name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // Rows with a null display name or artist are skipped entirely, so they never
                // reach the list.
                if (name != null && singer != null) {
                    // The media store's placeholder artist text is swapped for the localized
                    // unknown label before it is stored.
                    singer = singer.replace("<unknown>", "未知");
                    song.setAnnouncerName(singer);
                    song.setTackBufferAddress(path);
                    // The player plays tackWebUrl, which takes a URL or an absolute file path.
                    song.setTackWebUrl(path);
                    song.setDuration(duration);
                    // The media id is negated and stored as text, so id 42 becomes "-42", and
                    // userandTrackId below becomes the user uuid, a bar, then "-42".
                    song.setId(id * -1 + "");
                    song.setAlbumId(albumId + "");
                    // A display name such as Artist-Song.mp3 is split at its first hyphen only:
                    // Artist becomes the announcer, replacing the media store artist, and Song.mp3
                    // becomes the title; A-B-C.mp3 gives A and B-C.mp3, and spaces around the
                    // hyphen are kept.
                    if (name.contains("-")) {
                        String[] singernames = name.split("-", 2);
                        singer = singernames[0];
                        song.setAnnouncerName(singernames[0]);
                        name = singernames[1];
                        song.setTrackTitle(name);
                    } else {
                        song.setTrackTitle(name);
                    }
                    // The same fixed local label is used for album title, source and tab name,
                    // with the music type label.
                    song.setAlbumTitle("本地");
                    song.setSource("本地");
                    song.setType("音乐");
                    song.setTapname("本地");
                    song.setUserId(UserManager.INSTANCE.getUser().getUuid());
                    song.setUserandTrackId(song.getUserId() + "|" + song.getId());
                    // The title keeps its file extension, and only titles ending in lowercase
                    // ".mp3" or ".aac" are returned, the same files getmusicCount counts.
                    if (song.getTrackTitle().endsWith(".mp3") || song.getTrackTitle().endsWith(".aac")){
                        list.add(song);
                    }
                }
            }
            cursor.close();
        }
        return list;

    }
/*
    *
    * 格式化显示时间
    * milliseconds:毫秒
 */

    public static String formatTime(int milliseconds) {
        // Whole seconds are split into minutes and two-digit seconds: 75000 ms gives 1:15 and
        // 65000 ms gives 1:05; minutes are not wrapped into hours, so 3725000 ms gives 62:05.
        int seconds = (milliseconds / 1000) % 60;
        if (seconds < 10) {
            return (milliseconds / 1000) / 60 + ":0" + seconds;
        } else {
            return (milliseconds / 1000) / 60 + ":" + seconds;
        }
    }

    /**
     * With a non-negative album_id it decodes the provider's cover scaled toward 40 px when small
     * or 600 px otherwise. If that cover cannot be opened it asks getArtworkFromFile and then the
     * default. allowdefault decides whether a missing image becomes getDefaultArtwork's result or
     * null.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault, boolean small) {

        // A negative album id skips the provider; a negative song id is negated back to a positive
        // media id and read through the per-song art URI, so song_id -42 looks up media 42.
        if (album_id < 0) {
            //专辑ID小于0,媒体库无专辑封面
            if (song_id < 0) {
                Bitmap bm = getArtworkFromFile(context, -song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            // getDefaultArtwork returns an image only when small is true, so a large request still
            // ends in null here.
            if (allowdefault) {
                //返回默认的bm
                return getDefaultArtwork(context, small);
            }
            //返回null
            return null;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                //sampleSize是代表读出图片的大小，比如一个480*640的图片，如果sampleSize=2，就得到一个240*320的图片
                options.inSampleSize = 1;
                //只解码边界以获得图片大小
                options.inJustDecodeBounds = true;
                // This pass only fills outWidth and outHeight and returns no bitmap; it consumes
                // the stream, which is why the stream is closed and reopened before the real
                // decode.
                BitmapFactory.decodeStream(in, null, options);

                // For example, a 1200x800 cover with target 600 gets sample size 1 from
                // computeSampleSize and is decoded at full size.
                if (small) {
                    //获得sampleSize
                    options.inSampleSize = computeSampleSize(options, 40);
                } else {
                    options.inSampleSize = computeSampleSize(options, 600);
                }
                // With bounds-only decoding off, the next decode returns a real bitmap at the
                // chosen sample size.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                //每个像素用4个字节(ARGB各8位)表示
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                //重新打开流
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                //如果没有得到专辑图片，那么就从文件中查询。
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                if (bm != null) {
                    //如果得到的图片的质量无法确定，即没法做到Bitmap与实体的一一对应
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        //复制失败时返回默认图
                        if (bm == null && allowdefault) {
                            return getDefaultArtwork(context, small);
                        }
                    }
                } else if (allowdefault) {
                    bm = getDefaultArtwork(context, small);
                }
                return bm;
            } finally {
                // Closes whichever stream in refers to when the method leaves, whether by return
                // or by exception.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return null;
    }

    /**
     * Decodes a cover through a file descriptor: with a negative albumId it reads the per-song art
     * URI of songId, otherwise the album art URI of albumId. At least one id must be non-negative
     * or IllegalArgumentException is thrown. A FileNotFoundException is printed and null is
     * returned.
     */
    private static Bitmap getArtworkFromFile(Context context, long songId, long albumId) {
        Bitmap bm = null;
        ParcelFileDescriptor pfd = null;
        if (albumId < 0 && songId < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            // 只进行大小判断
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // 固定的缩小比例
            options.inSampleSize = 100;
            // 再次解析图片
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The decode uses a fixed inSampleSize of 100, which BitmapFactory rounds down to a
            // power of two, 64, so a 640x640 cover comes back about 10x10.
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            // The descriptor is closed here in every case it was opened.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * Decodes the bundled music icon in RGB_565 when small is true; any other request returns null
     * without touching resources, and the raw stream is closed in finally even if decoding throws.
     */
    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (small) {
            InputStream in = context.getResources().openRawResource(R.drawable.multimedia_muisc);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 计算图片缩放比例
     *
     * @param options    原图片
     * @param pixelsSize 目标尺寸(像素)
     * @return inSampleSize
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int pixelsSize) {
        // Starts from the larger whole-number ratio of width or height to the target, then lowers
        // it by one for each side whose scaled size would fall under the target. Example: 480x640
        // with target 40 gives max(12, 16) = 16; 480/16 = 30 < 40, so 15; 640/15 = 42 is not below
        // 40, so 15 is returned. Both sides under the target give 0 and then 1, no scaling.
        int w = options.outWidth;
        int h = options.outHeight;
        int n = Math.max(w / pixelsSize, h / pixelsSize); // 取宽高比率中较大者
        if (n == 0) {
            return 1;
        }
        if (n > 1 && w > pixelsSize) {
            if ((w / n) < pixelsSize) { // 压缩后宽小于目标大小时，修正为比率减1
                n -= 1;
            }
        }
        if (n > 1 && h > pixelsSize) {
            if ((h / n) < pixelsSize) { // 压缩后高小于目标大小时，修正为比率减1
                n -= 1;
            }
        }
        return n;
    }

    /**
     * Looks up the album row by id and returns its album_art column, the only column projected, or
     * null when no row matches. The query result is used without a null check, so the provider
     * must return a cursor.
     */
    public static String getAlbumArt(Context context, long album_id) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[]{"album_art"};
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Long.toString(album_id)),
                projection, null, null, null);
        String album_art = null;
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToNext();
            album_art = cursor.getString(0);
        }
        cursor.close();
        return album_art;
    }

    //查询本地mp3/aac数量
    public static int getmusicCount(Context context) {
        // Counts rows of the same title-key ordered query. Unlike getmusic, it does not require a
        // non-null artist, and it tests the whole display name rather than the title left after a
        // hyphen split, which keeps the same extension.
        int musicCount = 0;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // The double negation reads as: the name ends with lowercase .mp3 or with .aac.
                if (name != null && !(!name.endsWith(".mp3") && !name.endsWith(".aac"))) {
                    musicCount++;
                }
            }
            cursor.close();
        }

        return musicCount;
    }
}
