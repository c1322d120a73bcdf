/*
 * Holds the shared string constants and one request code; PATH_OF_IMAGE is the asset folder prefix
 * that imageMake puts before each image name.
 */
package ench.ments.mod.util

const val DB = "fish_net_db"
const val GOOGLE = "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"
const val ARG_ID_KEY_MOD = "key_mod"
const val MINE_URI = "minecraft://?=import="
const val PERMISSION_REQUEST_CODE = 2334
const val PATH_OF_IMAGE = "sea/"
const val EXPORT = "EXPORT"
const val SOURCE_FILES = "water/"
const val DATA_JSON = "aqua.json"
const val PACK_NAME = "com.mojang.minecraftpe"
const val URI = "market://details?id=com.mojang.minecraftpe"
const val FAILED = "Failed mod installed. Check if file exists"
const val FILE_AUTH = "ench.ments.mod.fileprovider"
