/*
 * Holds one lazily created DialogManager; the private constructor and synchronized getInstance
 * keep every caller on that same instance.
 */
package com.zalvorio.enwepoker.customview;

/**
 * 对话框管理，全局单例
 */
public class DialogManager {

    private static DialogManager instance;

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }
}
