/*
 * The three radio apps that JPMediaPlayerConfig picks paths and names for.
 */
package com.brimevik.jpmediaplayerservice.service.config

public enum class RadioApplication {
  ASIRadio,
  INDRadio,
  EURRadio
}
