// A stand-in for the IM SDK's unread-count observer type; not the vendor's code.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
