// Declares the framework's android.os.Message as a parcelable for IMusicPlayerListener.aidl.
package android.os;

parcelable Message;
