/*
 * An empty interface; BaseMVPFragmentUI requires its view type parameter to extend it.
 */
package com.brivatia.sunlogin.base;

public interface IBaseView {
}
