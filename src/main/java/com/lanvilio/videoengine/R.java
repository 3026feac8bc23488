package com.lanvilio.videoengine;

public final class R
{
  private R()
  {}
}
