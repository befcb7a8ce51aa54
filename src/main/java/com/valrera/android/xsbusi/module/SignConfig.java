/*
 * Response bean that wraps a SignConfigBean in its data field.
 */
package com.valrera.android.xsbusi.module;

public class SignConfig extends BaseRespBean{
  public SignConfigBean data;
}
