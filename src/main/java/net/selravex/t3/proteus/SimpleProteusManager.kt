/*
 * Construction stores the given Proteus in ProteusTypeAdapterFactory's static holder; gson and
 * proteus remain exposed as properties.
 */
package net.selravex.t3.proteus

import com.flipkart.android.proteus.Proteus
import com.flipkart.android.proteus.gson.ProteusTypeAdapterFactory
import com.google.gson.Gson

class SimpleProteusManager(val gson: Gson, val proteus: Proteus) {

  init {
    ProteusTypeAdapterFactory.PROTEUS_INSTANCE_HOLDER.setProteus(proteus)
  }

}
