// CommTrackBean.aidl
package com.draroren.ag35.remotekey.multimedia.bean;

parcelable CommTrackBean;
