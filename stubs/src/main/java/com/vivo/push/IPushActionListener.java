// Stand-in for vivo push's IPushActionListener (com.vivo.push): 0 means the action succeeded.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
