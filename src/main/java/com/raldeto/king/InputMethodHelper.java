package com.raldeto.king;

import com.zaltaro.sdk.AndroidBug5497Workaround;

// 软键盘弹出时调整布局，与渠道SDK同一实现
public class InputMethodHelper extends AndroidBug5497Workaround {
}
