package com.galvevio.mobile.bean;

import java.io.Serializable;

/**
 * 用于确定某数组或某类型包含的类型。<br>
 * 如果某个数组的成员有有限的类型，而这些类型又有规律，便可规范起来
 */
public interface AutoType extends Serializable {

}
