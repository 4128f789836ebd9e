package com.draroren.carassist.bt.common.weather

/**
 * One entry of a weather query's "datas" list. Nothing reads its fields yet, so it declares none.
 */
class Datas
