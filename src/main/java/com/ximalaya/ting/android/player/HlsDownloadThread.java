/*
 * Downloads one HLS segment over HTTP into memory. When a CDN statistics config is available, it
 * also records timing, header and error details for each attempt and reports them. download makes
 * up to three attempts: it opens a connection through PlayerUtil, checks the status code and
 * Content-Length, reads the body in 1 KB chunks and hands the bytes to the BufferItem given at
 * construction. Thresholds read from CdnConfigModel turn slow connects or slow transfers into
 * reported errors. Each attempt's finally block closes its resources and sends the report. The URL
 * kept on the instance is replaced by whatever the connection helper leaves in its array.
 */
package com.ximalaya.ting.android.player;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Holds the segment URL and the target buffer for one download. The two limit fields are rewritten
 * from the config each time a threshold check runs, so they reflect only the most recent check.
 */
public class HlsDownloadThread {

    /**
     * Segment URL. After each connection call it is overwritten with the value read back from the
     * helper's array, so later attempts and the recorded audio URL use that value.
     */
    private String mCurrentDownloadUrl;
    /**
     * Receives the downloaded bytes through setBuffer. When null, the body is still read and
     * counted but not kept, and download returns the byte count instead of getDataSize().
     */
    private BufferItem mBufferItem;
    /**
     * Download speed alert threshold in KB/s, copied from the Wi-Fi or non-Wi-Fi config value. An
     * attempt whose measured rate is below it is tagged cdn_download_too_slow.
     */
    long mLimitDownloadSpeed;
    /**
     * Connect time threshold in seconds. Checks multiply it by 1000 to compare it with the connect
     * time in milliseconds, so a value of 3 flags any connection that took more than 3000 ms.
     */
    long mLimitConnectTime;


    /**
     * Only stores the URL and buffer. No network work happens until download is called, and
     * download does its blocking I/O on the caller's thread, since no thread is started here.
     */
    public HlsDownloadThread(String url, BufferItem bufferItem) {
        mCurrentDownloadUrl = url;
        mBufferItem = bufferItem;
    }

    /**
     * Returns the number of bytes obtained for the segment, or -1 once all three attempts have
     * failed. A successful attempt returns mBufferItem.getDataSize() when a buffer is set,
     * otherwise the count of bytes read. An attempt that gets no connection, a rejected
     * Content-Length or an exception moves on to the next attempt. A status other than 200 or 206
     * is thrown as IOException, so it goes through the same catch clause as other I/O errors.
     */
    public int download() {

        int readData = 0;
        long startTime = 0;
        // The counter is post-decremented in the loop test, so the body runs for the values 3, 2
        // and 1: three attempts in total.
        int retry = 3;

        // When the config is null, no CdnCollectDataForPlay is ever created and every stats branch
        // is skipped. The flag can also be switched on later inside the loop when the config
        // reports netType -1.
        boolean disable_cdn_sdk = true;
        // Becomes true in the finally block of the first attempt. From then on the slow-connect
        // and slow-download checks are skipped, so they run only during the first attempt. Later
        // attempts still record and may report exception details.
        boolean hasStat = false;
        // 先获取CDN统计策略信息
        CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();
        if (cdnConfigModel == null) {
            // 没有配置，不做CDN统计
            disable_cdn_sdk = true;
        } else {
            disable_cdn_sdk = false;
        }

        //分片下载时，每个分片ID唯一
        String requestUUID = UUID.randomUUID().toString();
        //建立下载请求连接的时间
        long timeToDownloadConnection = 0;
        //开始读取数据的时间
        long downloadStartTime = 0;
        //下载速度(KB/s)
        float downloadRate = 0;

        // A new record is made for each attempt, so each report describes one attempt. It stays
        // null when stats are disabled, which is why the stats branches test it before use.
        CdnCollectDataForPlay play = null;

        // readData, timeToDownloadConnection, downloadStartTime and downloadRate are declared
        // before the loop. An attempt that fails early therefore still sees the values left by an
        // earlier attempt.
        while (retry-- > 0) {
            // These references are reset on each attempt, so the finally block closes only what
            // this attempt opened.
            ByteArrayOutputStream localByteArrayOutputStream = null;
            InputStream localInputStream = null;
            HttpURLConnection localHttpURLConnection = null;
            // Marks the start of the attempt. Both the connect time and the total cost logged in
            // finally are measured from it.
            startTime = System.currentTimeMillis();
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData start:" + startTime);
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData mCurrentDownloadUrl:" + mCurrentDownloadUrl);

            if (!disable_cdn_sdk) {
                play = new CdnCollectDataForPlay();
            }
            try {
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread mPlayUrl:" + mCurrentDownloadUrl);
                // The URL is passed in a one-element array and read back from slot 0 after the
                // call. Whatever the helper leaves there becomes the URL for the rest of this
                // attempt and for any later ones.
                String[] urlList = {mCurrentDownloadUrl};

                String originUrl = mCurrentDownloadUrl;
                // The host is taken before the connection call, so the reported CDN domain comes
                // from the URL as it was before the array is read back. An empty URL leaves the
                // host as "".
                String host = "";
                if (!TextUtils.isEmpty(originUrl)) {
                    Uri uri = Uri.parse(originUrl);
                    host = uri.getHost();
                }

                // A null result is handled as a failed attempt, not as an exception, in the branch
                // below.
                localHttpURLConnection =
                        PlayerUtil.getConnectionUseDnsCache(urlList, null, 4, false, "GET");

                mCurrentDownloadUrl = urlList[0];

                // Without a connection no timing is known. On the first attempt
                // timeToDownloadConnection and downloadRate are both still 0, so the connect check
                // cannot fire for a non-negative limit. A positive speed limit then tags the
                // attempt cdn_download_too_slow before the loop moves on.
                if (localHttpURLConnection == null) {
                    if (!disable_cdn_sdk && play != null) {
                        if (!hasStat) {
                            // netType 1 selects the Wi-Fi thresholds and 0 the non-Wi-Fi ones. -1
                            // turns stats off for this attempt, whose report is then skipped, and
                            // for all later ones. Any other value records nothing. The connect
                            // check is tested first, so a slow connection is reported even when
                            // the speed was also low.
                            int netType = cdnConfigModel.getNetType();
                            //监控wifi网络下载
                            if (netType == 1) {
                                mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
                                mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
                                if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                    play.setErrorType("cdn_connected_too_slow");
                                    play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                } else if (mLimitDownloadSpeed > downloadRate) {
                                    play.setErrorType("cdn_download_too_slow");
                                    play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                }
                            }
                            //监控非wifi网络下载
                            else if (netType == 0) {
                                mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
                                mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();
                                if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                    play.setErrorType("cdn_connected_too_slow");
                                    play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                } else if (mLimitDownloadSpeed > downloadRate) {
                                    play.setErrorType("cdn_download_too_slow");
                                    play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                }
                            } else if (netType == -1) {
                                // 不监控
                                disable_cdn_sdk = true;
                            }
                        }
                    }
                    // Goes to the next attempt. The finally block still runs first: it has nothing
                    // to close and reports only if an error type and a reason were set.
                    continue;
                }


                // Connect time is stored here and stored again after getResponseCode. The final
                // value therefore also covers the wait for the response status.
                if (play != null) {
                    timeToDownloadConnection = System.currentTimeMillis() - startTime;
                    play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    play.setAudioUrl(mCurrentDownloadUrl);
                    play.setCdnIP(CdnUtil.getUrlIp(mCurrentDownloadUrl));
                    play.setCdnDomain(host);
                    play.setType("play_hls");
                    play.setViaInfo(localHttpURLConnection.getHeaderField("via"));
                    play.setRequestUUID(requestUUID);
                }

                // Any code other than 200 or 206 is thrown as IOException further down and
                // recorded as cdn_io_exception.
                int responseCode = localHttpURLConnection.getResponseCode();

                if (play != null) {
                    timeToDownloadConnection = System.currentTimeMillis() - startTime;
                    play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    play.setViaInfo(localHttpURLConnection.getHeaderField("via"));
                    play.setStatusCode("" + responseCode + "");
                }
                // Content-Range is parsed only for the report and never changes what is read.
                // Example: "bytes 0-1023/4096" splits on "/" into "bytes 0-1023" and "4096". The
                // first part then splits on a space, giving range "0-1023" and size "4096". A
                // header without "/" leaves both as "".
                String contentRange = localHttpURLConnection.getHeaderField("Content-Range");
                if (!TextUtils.isEmpty(contentRange)) {
                    String[] strings = contentRange.split("/");
                    String range = "";
                    String size = "";
                    if (strings.length >= 2) {
                        //提取range
                        String rangeInfo = strings[0];
                        if (!TextUtils.isEmpty(rangeInfo)) {
                            String[] ranges = rangeInfo.split(" ");
                            if (ranges.length >= 2) {
                                range = ranges[1];
                            }
                        }
                        //提取size
                        size = strings[1];
                        if (TextUtils.isEmpty(size)) {
                            size = "";
                        }
                    }
                    if (play != null) {
                        play.setRange(range);
                        play.setFileSize(size);
                    }
                }
                // A 206 reply is read and returned the same way as a 200 reply.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    int contentLength = localHttpURLConnection.getContentLength();
                    if (play != null) {
                        play.setAudioBytes(contentLength);
                    }
                    // Only bodies whose declared length is from 1 to 262144 bytes (256 KB) are
                    // read. getContentLength gives -1 when the length is unknown, so such replies,
                    // empty ones and larger ones all fall to the else branch and the next attempt.
                    if (contentLength > 0 && contentLength <= 256 * 1024) {

                        // Taken before opening the stream, so the download time includes the
                        // getInputStream call but not connection setup.
                        downloadStartTime = System.currentTimeMillis();
                        localInputStream = localHttpURLConnection.getInputStream();

                        Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread 0");
                        if (mBufferItem != null) {
                            localByteArrayOutputStream = new ByteArrayOutputStream();
                        }
                        // A 1 KB read buffer. Each chunk is copied into the output stream when one
                        // exists, which happens only when mBufferItem is set.
                        byte[] b = new byte[1024];
                        int len = 0;
                        // 本次已读取的字节数，写入成功后才计入readData
                        int received = 0;
                        while ((len = localInputStream.read(b)) != -1) {
                            received += len;
                            if (localByteArrayOutputStream != null)
                                localByteArrayOutputStream.write(b, 0, len);
                            // readData follows received after every chunk. If read throws partway,
                            // the catch clauses can then report how many bytes had arrived.
                            readData = received;
                        }
                        readData = received;

                        if (play != null) {
                            // When the loop ends normally len is -1, so success here comes down to
                            // having read at least one byte.
                            if (readData > 0 && len == -1) {
                                play.setDownloadResult("success");
                            } else {
                                play.setDownloadResult("failed");
                            }
                            long downloadTime = System.currentTimeMillis() - downloadStartTime;
                            if (downloadTime != 0) {
                                // The rate is in KB/s: bytes divided by 1024, divided by seconds.
                                // Example: 102400 bytes in 500 ms gives 100 / 0.5 = 200.0 KB/s. A
                                // zero elapsed time skips the division and leaves downloadRate at
                                // its previous value.
                                downloadRate = (float) (readData + 0.0) / 1024 / ((float) (downloadTime + 0.0) / 1000);
                            }
                            play.setDownloadSpeed(CdnUtil.oneDecimal(downloadRate, true) + "");
                            play.setDownloaded("" + readData + "");
                            play.setDownloadTime("" + downloadTime + "");
                        }

                        if (localByteArrayOutputStream != null) {
                            if (mBufferItem != null) {
                                // The whole segment is handed over as one array. The returned
                                // count is the buffer's own getDataSize(), not readData.
                                mBufferItem.setBuffer(localByteArrayOutputStream.toByteArray());
                                int cache_size = mBufferItem.getDataSize();
                                // These checks run after the transfer, so downloadRate now holds
                                // this attempt's speed. Example on Wi-Fi with a 5 s limit and a 50
                                // KB/s alert rate: 2000 ms and 200 KB/s pass, while 2000 ms and 40
                                // KB/s are tagged cdn_download_too_slow.
                                if (!disable_cdn_sdk && play != null) {
                                    if (!hasStat) {
                                        int netType = cdnConfigModel.getNetType();
                                        //监控wifi网络下载
                                        if (netType == 1) {
                                            mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
                                            mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
                                            if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                                play.setErrorType("cdn_connected_too_slow");
                                                play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                            } else if (mLimitDownloadSpeed > downloadRate) {
                                                play.setErrorType("cdn_download_too_slow");
                                                play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                            }
                                        }
                                        //监控非wifi网络下载
                                        else if (netType == 0) {
                                            mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
                                            mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();
                                            if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                                play.setErrorType("cdn_connected_too_slow");
                                                play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                            } else if (mLimitDownloadSpeed > downloadRate) {
                                                play.setErrorType("cdn_download_too_slow");
                                                play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                            }
                                        } else if (netType == -1) {
                                            // 不监控
                                            disable_cdn_sdk = true;
                                        }
                                    }
                                }
                                // Returning from inside the try still runs the finally block. The
                                // report is sent and the connection closed before the caller
                                // receives the size.
                                return cache_size;
                            }
                        }

                        // Reached only when mBufferItem is null, because the output stream exists
                        // only alongside a buffer. The same threshold checks run before returning
                        // the byte count.
                        if (!disable_cdn_sdk && play != null) {
                            if (!hasStat) {
                                int netType = cdnConfigModel.getNetType();
                                //监控wifi网络下载
                                if (netType == 1) {
                                    mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
                                    mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
                                    if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                        play.setErrorType("cdn_connected_too_slow");
                                        play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    } else if (mLimitDownloadSpeed > downloadRate) {
                                        play.setErrorType("cdn_download_too_slow");
                                        play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    }
                                }
                                //监控非wifi网络下载
                                else if (netType == 0) {
                                    mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
                                    mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();
                                    if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                        play.setErrorType("cdn_connected_too_slow");
                                        play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    } else if (mLimitDownloadSpeed > downloadRate) {
                                        play.setErrorType("cdn_download_too_slow");
                                        play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    }
                                } else if (netType == -1) {
                                    // 不监控
                                    disable_cdn_sdk = true;
                                }
                            }
                        }
                        // Returns the bytes read even though nothing was stored, since there was
                        // no buffer to fill.
                        return readData;
                    } else {
                        //contentLength 判断异常
                        Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail contentLength:" + contentLength);
                        // A rejected Content-Length still runs the threshold checks with the
                        // connect time just measured. downloadRate is whatever an earlier attempt
                        // left, which is 0 on the first.
                        if (!disable_cdn_sdk && play != null) {
                            if (!hasStat) {
                                int netType = cdnConfigModel.getNetType();
                                //监控wifi网络下载
                                if (netType == 1) {
                                    mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
                                    mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
                                    if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                        play.setErrorType("cdn_connected_too_slow");
                                        play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    } else if (mLimitDownloadSpeed > downloadRate) {
                                        play.setErrorType("cdn_download_too_slow");
                                        play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    }
                                }
                                //监控非wifi网络下载
                                else if (netType == 0) {
                                    mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
                                    mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();
                                    if (timeToDownloadConnection > mLimitConnectTime * 1000) {
                                        play.setErrorType("cdn_connected_too_slow");
                                        play.setExceptionReason("connected_time=" + CdnUtil.oneDecimal(timeToDownloadConnection, false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    } else if (mLimitDownloadSpeed > downloadRate) {
                                        play.setErrorType("cdn_download_too_slow");
                                        play.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadRate, true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    }
                                } else if (netType == -1) {
                                    // 不监控
                                    disable_cdn_sdk = true;
                                }
                            }
                        }
                        // A bad length is retried like a missing connection, not thrown.
                        continue;
                    }
                } else {
                    // 非200 or 206 , 异常
                    String errorMsg = "HlsDownloadThread fail responseCode:" + responseCode;
                    Logger.log(XMediaplayerJNI.Tag, errorMsg);
                    // Caught by the IOException clause of this same try, so it ends the attempt
                    // without leaving download.
                    throw new IOException(errorMsg);
                }

            } catch (MalformedURLException localMalformedURLException) {

                // The IOException subclasses are caught before the general IOException clause,
                // which would otherwise take them all. The connect time is filled in only if none
                // was stored yet, so a value measured after a successful connect is kept. A
                // malformed URL is tagged cdn_connect_fail with zero download figures.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    play.setErrorType("cdn_connect_fail");
                    play.setExceptionReason(CdnUtil.exception2String(localMalformedURLException));
                    play.setDownloadSpeed("0.0");
                    play.setDownloaded("0");
                    play.setDownloadTime("0");
                    play.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread MalformedURLException:" + localMalformedURLException.toString());
            } catch (SocketTimeoutException localSocketTimeoutException) {

                // An empty message selects cdn_socket_timeout and adds the exception's own text
                // before the formatted reason. A message selects cdn_connect_timeout. Only this
                // clause sets the timeout flag, and it logs nothing.
                if (!disable_cdn_sdk && play != null) {
                    play.setDownloadSpeed("0.0");
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    if (TextUtils.isEmpty(localSocketTimeoutException.getMessage())) {
                        play.setErrorType("cdn_socket_timeout");
                        play.setExceptionReason(localSocketTimeoutException + CdnUtil.exception2String(localSocketTimeoutException));
                    } else {
                        play.setErrorType("cdn_connect_timeout");
                        play.setExceptionReason(CdnUtil.exception2String(localSocketTimeoutException));
                    }
                    play.setDownloaded("0");
                    play.setDownloadTime("0");
                    play.setDownloadResult("failed");
                    play.setTimeout(true);
                }
            } catch (UnknownHostException localUnknownHostException) {

                // An unresolvable host is reported as dns_fail with zero download figures. This
                // clause logs nothing.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    play.setErrorType("dns_fail");
                    play.setExceptionReason(CdnUtil.exception2String(localUnknownHostException));
                    play.setDownloadSpeed("0.0");
                    play.setDownloaded("0");
                    play.setDownloadTime("0");
                    play.setDownloadResult("failed");
                }

            } catch (IllegalArgumentException localIllegalArgumentException) {
                // IllegalArgumentException is also classed as dns_fail, with the same zeroed
                // figures as the unknown-host case.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    play.setErrorType("dns_fail");
                    play.setExceptionReason(CdnUtil.exception2String(localIllegalArgumentException));
                    play.setDownloadSpeed("0.0");
                    play.setDownloaded("0");
                    play.setDownloadTime("0");
                    play.setDownloadResult("failed");
                }
            } catch (FileNotFoundException localFileNotFoundException) {

                // A missing resource is reported as system_exception rather than as a CDN error.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    play.setErrorType("system_exception");
                    play.setExceptionReason(CdnUtil.exception2String(localFileNotFoundException));
                    play.setDownloadSpeed("0.0");
                    play.setDownloaded("0");
                    play.setDownloadTime("0");
                    play.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread IOException:" + localFileNotFoundException.toString());
            } catch (IOException localIOException) {

                // The download figures are filled in only when none were set yet, using the bytes
                // counted so far. A downloadStartTime of 0 means reading never began, so the time
                // stays 0 and the rate is not recomputed.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getDownloadSpeed() == null || play.getDownloadSpeed().isEmpty()) {
                        long downloadTime = downloadStartTime > 0 ? System.currentTimeMillis() - downloadStartTime : 0;
                        if (downloadTime != 0) {
                            downloadRate = (float) (readData + 0.0) / 1024 / ((float) (downloadTime + 0.0) / 1000);
                        }
                        play.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadRate, true));
                        play.setDownloaded("" + readData + "");
                        play.setDownloadTime("" + downloadTime + "");
                    }
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    String errorReason = localIOException.getMessage();
                    // A message containing ENOSPC or EACCES is classed system_exception, with
                    // downloaded and time reset to "0". Every other I/O failure, including a
                    // rejected status code, is cdn_io_exception.
                    if (errorReason != null && (localIOException.getMessage().contains("ENOSPC") || localIOException.getMessage().contains("EACCES"))) {
                        play.setDownloaded("0");
                        play.setDownloadTime("0");
                        play.setErrorType("system_exception");
                    } else {
                        play.setErrorType("cdn_io_exception");
                    }
                    play.setExceptionReason(CdnUtil.exception2String(localIOException));
                    play.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread IOException:" + localIOException.toString());
            } catch (Throwable e) {
                // Catches anything else, including Errors, raised inside the try, so the loop
                // moves on to the next attempt. Such failures are tagged cdn_unknown_exception.
                if (!disable_cdn_sdk && play != null) {
                    if (play.getDownloadSpeed() == null ||
                            play.getDownloadSpeed().isEmpty()) {
                        long downloadTime = System.currentTimeMillis() - downloadStartTime;
                        if (downloadTime != 0) {
                            downloadRate = (float) (readData + 0.0) / 1024 / ((float) (downloadTime + 0.0) / 1000);
                        }
                        play.setDownloadSpeed(CdnUtil.oneDecimal(downloadRate, true) + "");
                        play.setDownloaded("" + readData + "");
                        play.setDownloadTime("" + downloadTime + "");
                    }
                    if (play.getConnectedTime() <= 0) {
                        timeToDownloadConnection = System.currentTimeMillis() - startTime;
                        play.setConnectedTime(CdnUtil.oneDecimal(timeToDownloadConnection, false));
                    }
                    play.setDownloadResult("failed");
                    play.setErrorType("cdn_unknown_exception");
                    play.setExceptionReason(CdnUtil.exception2String(e));
                }
            } finally {

                // The record is normalised before reporting: an empty via becomes null, an empty
                // status code becomes "", and any result not containing "success" is set to
                // "failed".
                if (!disable_cdn_sdk && play != null) {
                    if (TextUtils.isEmpty(play.getViaInfo())) {
                        play.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(play.getStatusCode())) {
                        play.setStatusCode("");
                    }
                    // The timestamp is taken at the end of the attempt, after any exception
                    // handling.
                    play.setTimestamp(System.currentTimeMillis());
                    if (play.getDownloadResult() == null ||
                            !play.getDownloadResult().contains("success")) {
                        play.setDownloadResult("failed");
                    }
                }

                // Runs on every path, including returns and continues. The connection is released
                // and both streams are closed, with close errors ignored because the attempt's
                // result is already decided.
                if (localHttpURLConnection != null) {
                    localHttpURLConnection.disconnect();
                }

                if (localInputStream != null)
                    try {
                        localInputStream.close();
                    } catch (IOException localIOException) {

                    }
                if (localByteArrayOutputStream != null) {
                    try {
                        localByteArrayOutputStream.close();
                    } catch (IOException localIOException) {

                    }
                }
                // Logs the total time of the attempt, from startTime through cleanup.
                long downLoadCost = System.currentTimeMillis() - startTime;
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + downLoadCost);

                // 有异常信息时上报CDN统计
                if (!disable_cdn_sdk && play != null && !TextUtils.isEmpty(play.getErrorType()) &&
                        !TextUtils.isEmpty(play.getExceptionReason())) {
                    // Every attempt is reported here, whether it returns, continues or fails, but
                    // only when both an error type and a reason are set.
                    CdnUtil.statDownLoadCDN(play, cdnConfigModel);
                }
                // Set whether or not a report was sent, so the second and third attempts skip the
                // threshold checks even if the first attempt was never reported.
                hasStat = true;
            }
        }

        // Reached only when all three attempts ended without a return. -1 tells the caller that no
        // segment data was obtained.
        return -1;
    }
}
