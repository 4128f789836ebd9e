/*
 * Data holder for the music-list reply. It has a header (signalName, type, modecode, source) and
 * an ArgsBean with the page index, parent id, list type, count and the entries in vLists. Every
 * accessor reads or writes one field with no check, so a part the sender leaves out stays null and
 * an unset int stays 0. Because the message uses these field names, renaming a field, even
 * changing its case, changes what the other side receives.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import java.util.List;

/**
 * The "recvMusicList" message that answers a car's request for a music list: the list's page
 * (args) and its entries (args.vLists), sent as JSON under these field names.
 */
public class RecvQPlayMusicList {
    private String signalName;
    private int type;
    private int modecode;
    private int source;
    private ArgsBean args;

    public String getSignalName() {
        return signalName;
    }

    public void setSignalName(String signalName) {
        this.signalName = signalName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModecode() {
        return modecode;
    }

    public void setModecode(int modecode) {
        this.modecode = modecode;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    /**
     * Static nested class, so it can be built and filled without an outer RecvQPlayMusicList.
     */
    public static class ArgsBean {
        private int nPageIndex;
        private String strParentID;
        private int nType;
        private int nCount;
        private List<VListsBean> vLists;

        public int getNPageIndex() {
            return nPageIndex;
        }

        public void setNPageIndex(int nPageIndex) {
            this.nPageIndex = nPageIndex;
        }

        public String getStrParentID() {
            return strParentID;
        }

        public void setStrParentID(String strParentID) {
            this.strParentID = strParentID;
        }

        /**
         * This accessor is spelled getnType, unlike getNPageIndex and getNCount; callers must use
         * it as it stands.
         */
        public int getnType() {
            return nType;
        }

        public void setnType(int nType) {
            this.nType = nType;
        }

        public int getNCount() {
            return nCount;
        }

        public void setNCount(int nCount) {
            this.nCount = nCount;
        }

        /**
         * Returns the stored list itself, not a copy, so changes through it change this message.
         * It is null when no entries were set.
         */
        public List<VListsBean> getVLists() {
            return vLists;
        }

        public void setVLists(List<VListsBean> vLists) {
            this.vLists = vLists;
        }

        /**
         * One entry of vLists. nDuration is its only int; the six other fields are Strings and
         * stay null until set.
         */
        public static class VListsBean {
            private String strID;
            private String strName;
            private String strArtist;
            private String strAlbum;
            private String strPicID;
            private int nDuration;
            private String cureetRadioPlayUrl;

            public String getStrID() {
                return strID;
            }

            public void setStrID(String strID) {
                this.strID = strID;
            }

            public String getStrName() {
                return strName;
            }

            public void setStrName(String strName) {
                this.strName = strName;
            }

            public String getStrArtist() {
                return strArtist;
            }

            public void setStrArtist(String strArtist) {
                this.strArtist = strArtist;
            }

            public String getStrAlbum() {
                return strAlbum;
            }

            public void setStrAlbum(String strAlbum) {
                this.strAlbum = strAlbum;
            }

            public String getStrPicID() {
                return strPicID;
            }

            public void setStrPicID(String strPicID) {
                this.strPicID = strPicID;
            }

            public int getNDuration() {
                return nDuration;
            }

            public void setNDuration(int nDuration) {
                this.nDuration = nDuration;
            }

            /**
             * Returned exactly as stored, with no check that it holds a usable URL.
             */
            public String getCureetRadioPlayUrl() {
                return cureetRadioPlayUrl;
            }

            public void setCureetRadioPlayUrl(String cureetRadioPlayUrl) {
                this.cureetRadioPlayUrl = cureetRadioPlayUrl;
            }
        }
    }
}
