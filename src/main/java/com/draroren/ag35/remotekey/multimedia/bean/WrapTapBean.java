package com.draroren.ag35.remotekey.multimedia.bean;

/**
 * Row of the media home that holds the kind (tag) strip; KindContainerBinder draws it.
 */
public class WrapTapBean {
}
