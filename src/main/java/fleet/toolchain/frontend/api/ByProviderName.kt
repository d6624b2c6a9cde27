package fleet.toolchain.frontend.api

import fleet.toolchain.common.impl.ProvidedToolchainsEntity

/** Orders provided toolchains by the name of their provider. */
class ByProviderName : Comparator<ProvidedToolchainsEntity> {
  /**
   * Sorts ascending by provider name only; two providers with equal names compare as equal.
   */
  override fun compare(a: ProvidedToolchainsEntity, b: ProvidedToolchainsEntity): Int = compareValues(a.providerId.name, b.providerId.name)
}
