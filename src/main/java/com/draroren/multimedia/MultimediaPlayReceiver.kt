/*
 * Turns voice recognition results into media playback commands and carries them out. On the INIT
 * broadcast, initMusicNlp registers two callbacks with the voice library. The first is a parser
 * filter that reads the recognizer JSON (nlu skill, slots and dm reply) and fills a Semanteme with
 * an action, an intent code and parameters such as key_chat, key_song and a song list. The second
 * is an action filter that runs some of those semantemes by fetching playlists or broadcasting
 * com.hase.voiceSongList to this package. On the MULTIMEDIA broadcast, doMusic reads a Semanteme
 * from the intent and drives PlayerProxy for skip, pause, stop, collect, replay and play-mode
 * intents. The intent codes the parser sets are the ones the action filter and doMusic switch on,
 * so changing a code on one side means changing the matching case on the other.
 */
package com.draroren.multimedia

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.common.Song
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine
import org.json.JSONObject

/**
 * Receives both the INIT broadcast that registers the voice filters and the MULTIMEDIA broadcast
 * that carries a parsed Semanteme; besides mHandler it keeps no state of its own.
 */
class MultimediaPlayReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Dispatch is by action string only; any other action, or a null action, matches no branch
        // and the broadcast is ignored.
        when (intent.action) {
            "com.draroren.carassist.bt.voice.MULTIMEDIA.action" -> {
                // The semanteme arrives as a Parcelable extra, and doMusic acts on its intent
                // code.
                doMusic(context, intent)
            }
            "com.draroren.module.INIT" -> {
                //初始化音乐词库
                initMusicNlp(context)
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the receiver; doMusic uses it only to delay the pause command by 500 ms.
     */
    private val mHandler = Handler()
    /**
     * Registers the parser filter and the action filter with the voice library; neither filter
     * exists until an INIT broadcast reaches this method.
     */
    private fun initMusicNlp(context: Context) {
        // The lambda receives the recognizer's JSON result and returns a filled Semanteme, or null
        // when the skill or slot combination is not mapped here. Every lookup uses opt* calls and
        // safe calls, so a missing nlu, semantics, request or dm object yields null instead of an
        // exception; optString returns an empty string for a missing key when the parent object
        // exists.
        SemantemeParser.addParserFilter { jsonObject ->
            val nlu = jsonObject.optJSONObject("nlu")
            val skill = nlu?.optString("skill")
            val semantics = nlu?.optJSONObject("semantics")
            val request = semantics?.optJSONObject("request")
            val task = request?.optString("task")
            var input = nlu?.optString("input")
            // Spaces are stripped from the raw utterance before it is stored under key_text, e.g.
            // "下 一 首" becomes "下一首".
            input = input?.replace(" ", "")
            // Every branch below starts from this fresh object and overwrites action, intent and
            // parameters as needed; a branch that does not set action or intent keeps the values
            // given here.
            val semanteme = Semanteme(0, 6)
            val dm = jsonObject.optJSONObject("dm")
            val nlg = dm?.optString("nlg")

            // key_chat starts as the dialogue manager's nlg reply, or an empty string when dm is
            // absent; many branches below overwrite it with their own reply or blank it.
            semanteme.parameters = hashMapOf("key_chat" to (nlg?: ""))
            semanteme.parameters?.put("key_text", input)
            val slots = request?.optJSONArray("slots")
            // Slots are looked up by name below, e.g. "intent", "操作" or "__tgt__", and read
            // through their value; a slot the recognizer did not send gives null, which matches
            // none of the string cases in the when blocks below.
            val jsonObjectTgt = SpeechAsrEngine.slotToMapClass(slots)
            // Skills are handled in three ways: the content group resolves controls and queries
            // first and then falls back to a content search, the 天琴音乐 skill fills search slots,
            // and the remaining skills map straight to one intent. Any skill not listed returns
            // null at the end.
            when (skill) {
                "儿歌", "国学", "故事", "新闻", "曲艺", "电台", "笑话", "诗词", "音乐", "央广电台" -> {
                    // Sub-intent within the content skills. When none of the nested cases returns,
                    // control continues past this when to the dm command check and then to the
                    // per-skill content search.
                    val slotItem = jsonObjectTgt["intent"]
                    when(slotItem?.value) {
                        "播放控制" -> {
                            // Playback operations map to action 7 plus an intent code that doMusic
                            // switches on: 重新播放 to INTENT_HISTORY_PLAY (replay), 收藏 to 20180002
                            // (collect(true)), 退出 to 10040015 (stop), previous and next to 10 and
                            // 11, 循环播放 to 20180003 and 暂停 to 12. The action filter has no case for
                            // action 7 and returns false for it. An operation not listed here
                            // falls through to the content search.
                            val slotTemp = jsonObjectTgt["操作"]
                            when (slotTemp?.value) {
                                "重新播放" -> {
                                    // key_chat is blanked, so the nlg reply from dm is dropped for
                                    // this command.
                                    semanteme.action = 7
                                    semanteme.intent = INTENT_HISTORY_PLAY
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "收藏" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 20180002
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "退出" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 10040015
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "上一个", "上一首" -> {
                                    // Unlike the silent controls, the previous and next commands
                                    // keep a spoken acknowledgement in key_chat.
                                    semanteme.action = 7
                                    semanteme.intent = 10
                                    semanteme.parameters?.put("key_chat", "好的，请稍后")
                                    return@addParserFilter semanteme
                                }
                                "下一个", "下一首" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 11
                                    semanteme.parameters?.put("key_chat", "好的，请稍后")
                                    return@addParserFilter semanteme
                                }
                                "循环播放" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 20180003
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "暂停" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 12
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                            }
                        }
                        "查询音乐信息", "查询故事信息" -> {
                            // Questions about the current track are answered from
                            // PlayerProxy.getCurrentSong(), with action and intent both -1, which
                            // no case of the action filter handles; the answer lives only in
                            // key_chat. Each question has three replies: nothing playing, the
                            // field blank, or a sentence built from the field.
                            val slotTemp = jsonObjectTgt["__tgt__"]
                            when (slotTemp?.value) {
                                "主播名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在听故事哦")
                                    } else {
                                        // A null or blank announcerName gives the fallback reply,
                                        // e.g. announcerName "" answers 这个问题难倒我了 instead of a
                                        // sentence with an empty name.
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这个故事是$temp"+"讲的")
                                        }
                                    }
                                    return@addParserFilter semanteme
                                }
                                "专辑名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在播放的歌曲")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.albumTitle
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这首歌属于专辑$temp")
                                        }
                                    }
                                    return@addParserFilter semanteme
                                }
                                "故事名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在听故事哦")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.trackTitle
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这个故事叫$temp")
                                        }
                                    }
                                    return@addParserFilter semanteme
                                }
                                "歌手名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在播放的歌曲")
                                    } else {
                                        // Reads announcerName, the same field the 主播名 case uses.
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这首歌是$temp"+"唱的")
                                        }
                                    }
                                    return@addParserFilter semanteme
                                }
                            }
                        }
                        "曲艺查询" -> {
                            // This query reads the slot named "tgt", while the music and story
                            // queries above read "__tgt__".
                            val slotTemp = jsonObjectTgt["tgt"]
                            when (slotTemp?.value) {
                                "艺人" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        // The 对象 slot value is inserted into both the
                                        // nothing-playing reply and the answer sentence.
                                        semanteme.parameters?.put("key_chat", "您当前没有在听${jsonObjectTgt["对象"]?.value}哦")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这是$temp"+"的${jsonObjectTgt["对象"]?.value}")
                                        }
                                    }

                                    return@addParserFilter semanteme
                                }
                            }
                        }
                        "播放音乐" -> {
                            // Only a request to play the 收藏列表 object is mapped here, to action 0
                            // with intent 20180001, which the action filter answers by fetching
                            // the collected playlist; any other object falls through to the
                            // content search.
                            val slotTemp = jsonObjectTgt["对象"]
                            when (slotTemp?.value) {
                                "收藏列表" -> {
                                    semanteme.action = 0
                                    semanteme.intent = 20180001
                                    return@addParserFilter semanteme
                                }
                            }
                        }
                    }

                    // Reached when no sub-intent case above returned. The dm command's
                    // param.action triggers the stop intent even for sub-intents not matched
                    // above; key_chat is not blanked here, so the nlg reply from dm stays with the
                    // stop command.
                    val command = dm?.optJSONObject("command")
                    val commandParam = command?.optJSONObject("param")
                    val commandAction = commandParam?.optString("action")
                    if (commandAction == "退出" || commandAction == "关闭") {
                        semanteme.action = 7
                        semanteme.intent = 10040015
                        return@addParserFilter semanteme
                    }

                    // Content search by skill: builds a search phrase from slots, stores it as
                    // key_song and sets the action that the action filter routes on (2 for 故事, 电台
                    // and 曲艺, 1 for 央广电台), then attaches the dm widget's list through
                    // defaultSpeechSource.
                    when (skill) {
                        "故事", "电台" -> {
                            val recommendSource = jsonObjectTgt["栏目"]
                            val recommendSource2 = jsonObjectTgt["类别"]
                            val recommendSource3 = jsonObjectTgt["专辑名"]
                            // Slot values are joined with single spaces and only the ends are
                            // trimmed, so a missing middle slot leaves a double space: 栏目 "A", no
                            // 类别 and 专辑名 "B" give "A  B", while only 类别 "C" gives "C".
                            val songName = ("${recommendSource?.value?:""} ${recommendSource2?.value?:""} ${recommendSource3?.value?:""}").trim()
                            if (TextUtils.isEmpty(songName)) {
                                // With no slots the action stays unchanged, so the result is
                                // whatever defaultSpeechSource returns, which is null when dm has
                                // no widget content.
                                return@addParserFilter defaultSpeechSource(dm, semanteme)
                            }
                            semanteme.action = 2
                            semanteme.parameters?.put("key_song", songName)
                            // If the widget has no content, defaultSpeechSource sets key_chat to
                            // 好的 and returns null, and the elvis returns the semanteme anyway, so
                            // a search with a non-empty phrase is always returned. With content,
                            // action 2 makes defaultSpeechSource replace key_chat with a 请欣赏
                            // sentence.
                            return@addParserFilter defaultSpeechSource(dm, semanteme)?: semanteme
                        }
                        "央广电台" -> {
                            val recommendSource = jsonObjectTgt["电台名称"]
                            // The station name alone becomes key_song; action 1 makes the action
                            // filter tag the broadcast with music source 电台.
                            val songName = recommendSource?.value ?: ""
                            if (TextUtils.isEmpty(songName)) {
                                return@addParserFilter defaultSpeechSource(dm, semanteme)
                            }
                            semanteme.action = 1
                            semanteme.parameters?.put("key_song", songName)
                            return@addParserFilter defaultSpeechSource(dm, semanteme)?: semanteme
                        }
                        "曲艺" -> {
                            val str1 = jsonObjectTgt["艺人"]?.value ?: ""
                            val str2 = jsonObjectTgt["小品名"]?.value ?: ""
                            val str3 = jsonObjectTgt["评书名"]?.value ?: ""
                            val str4 = jsonObjectTgt["对象"]?.value ?: ""
                            // Same joining rule as above over four slots; e.g. only 艺人 "A" gives
                            // "A", while 艺人 "A" and 对象 "B" give "A   B".
                            val songName = ("$str1 $str2 $str3 $str4").trim()
                            if (TextUtils.isEmpty(songName)) {
                                return@addParserFilter defaultSpeechSource(dm, semanteme)
                            }
                            semanteme.action = 2
                            semanteme.parameters?.put("key_song", songName)
                            // This 好的 reply stays only when the widget list is missing or empty; a
                            // non-empty list gets a 请欣赏 sentence from defaultSpeechSource because
                            // action is 2.
                            semanteme.parameters?.put("key_chat", "好的")
                            return@addParserFilter defaultSpeechSource(dm, semanteme)?: semanteme
                        }
                        else -> {
                            // Skills in the group without their own search (儿歌, 国学, 新闻, 笑话, 诗词,
                            // 音乐) keep the action unchanged and return only what the widget list
                            // gives, or null when there is none.
                            return@addParserFilter defaultSpeechSource(dm, semanteme)
                        }
                    }
                }
                "天琴音乐" -> {
                    // For the 天琴音乐 skill the when evaluates to a flag, interEnt: true when the
                    // semanteme already holds a spoken answer, false when it still needs search
                    // slots. Branches that return directly bypass the install check below.
                    val slotItem = jsonObjectTgt["intent"]
                    val interEnt = when(slotItem?.value) {
                        "播放收藏音乐" -> {
                            // Same mapping as the 收藏列表 request in the content group: action 0 with
                            // intent 20180001.
                            semanteme.action = 0
                            semanteme.intent = 20180001
                            return@addParserFilter semanteme
                        }
                        "播放控制" -> {
                            // Cancelling collect maps to 20180007, which doMusic turns into
                            // collect(false); stop, close and exit all map to the stop intent
                            // 10040015.
                            val slotTemp = jsonObjectTgt["操作"]
                            when (slotTemp?.value) {
                                "取消收藏" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 20180007
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "收藏" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 20180002
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "停止", "关闭", "退出" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 10040015
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                                "暂停" -> {
                                    semanteme.action = 7
                                    semanteme.intent = 12
                                    semanteme.parameters?.put("key_chat", "")
                                    return@addParserFilter semanteme
                                }
                            }
                            // An operation not listed here is handled like a search request:
                            // interEnt is false, so the slot values are copied below.
                            false
                        }
                        "曲艺查询" -> {
                            val slotTemp = jsonObjectTgt["tgt"]
                            when (slotTemp?.value) {
                                "艺人" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在听${jsonObjectTgt["对象"]?.value}哦")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这是$temp"+"的${jsonObjectTgt["对象"]?.value}")
                                        }
                                    }
                                    // true marks the reply as complete, so the slot copying below
                                    // is skipped; the state check is the same as in the content
                                    // group's 曲艺查询 case.
                                    true
                                }
                                else -> false
                            }
                        }
                        "查询音乐信息", "查询故事信息" -> {
                            // Same answers as the content group's queries, plus 歌曲名, which answers
                            // from trackTitle. Any other __tgt__ value yields false and is handled
                            // as a search.
                            val slotTemp = jsonObjectTgt["__tgt__"]
                            when (slotTemp?.value) {
                                "主播名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在听故事哦")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这个故事是$temp"+"讲的")
                                        }
                                    }
                                    true
                                }
                                "专辑名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在播放的歌曲")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.albumTitle
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这首歌属于专辑$temp")
                                        }
                                    }
                                    true
                                }
                                "故事名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在听故事哦")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.trackTitle
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这个故事叫$temp")
                                        }
                                    }
                                    true
                                }
                                "歌手名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在播放的歌曲")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.announcerName
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "这首歌是$temp"+"唱的")
                                        }
                                    }
                                    true
                                }
                                "歌曲名" -> {
                                    semanteme.action = -1
                                    semanteme.intent = -1
                                    if (PlayerProxy.getCurrentSong() == null) {
                                        semanteme.parameters?.put("key_chat", "您当前没有在播放的歌曲")
                                    } else {
                                        val temp = PlayerProxy.getCurrentSong()?.trackTitle
                                        if (temp.isNullOrBlank()) {
                                            semanteme.parameters?.put("key_chat", "这个问题难倒我了")
                                        } else {
                                            semanteme.parameters?.put("key_chat", "现在播放的是$temp")
                                        }
                                    }
                                    true
                                }
                                else -> false
                            }
                        }
                        else -> false
                    }
                    //已安装QQ音乐时带上槽位信息,否则提示安装QQ音乐
                    if (PlayerProxy.qqMusicInstalled(context)) {
                        if (!interEnt) {
                            semanteme.parameters?.put("key_song", jsonObjectTgt["歌曲名"]?.value)
                            semanteme.parameters?.put("key_singer", jsonObjectTgt["歌手名"]?.value)
                            semanteme.parameters?.put("key_language", jsonObjectTgt["语种"]?.value)
                            semanteme.parameters?.put("key_type", jsonObjectTgt["音乐类型"]?.value)
                            semanteme.parameters?.put("key_style", jsonObjectTgt["音乐风格"]?.value)
                            semanteme.parameters?.put("key_album", jsonObjectTgt["专辑名"]?.value)
                            semanteme.parameters?.put("key_gender", jsonObjectTgt["歌手性别"]?.value)
                            semanteme.parameters?.put("key_theme", jsonObjectTgt["主题"]?.value)
                            semanteme.parameters?.put("key_ranking", jsonObjectTgt["排行榜"]?.value)
                            semanteme.parameters?.put("key_time", jsonObjectTgt["年代"]?.value)
                            semanteme.parameters?.put("key_scene", jsonObjectTgt["音乐场景"]?.value)
                            semanteme.parameters?.put("key_object", jsonObjectTgt["音乐对象"]?.value)
                            semanteme.parameters?.put("key_musical_instruments", jsonObjectTgt["乐器"]?.value)
                            semanteme.parameters?.put("key_chat", "好的，请稍等")
                        }
                        return@addParserFilter semanteme
                    }
                    // Otherwise the request becomes a spoken notice. The ACTION_INSTALL_QQ_MUSIC
                    // intent goes out through LocalBroadcastManager, so only receivers registered
                    // with it in this process see it. Action and intent become -1, so no
                    // action-filter case runs. This path also replaces any query answer built
                    // above.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_INSTALL_QQ_MUSIC"))
                    semanteme.action = -1
                    semanteme.intent = -1
                    semanteme.parameters?.put("key_chat", "尚未安装QQ音乐")
                    return@addParserFilter semanteme
                }
                "播放历史" -> {
                    // Same value as INTENT_HISTORY_PLAY; the action keeps its constructed value,
                    // so the history case of the action filter runs only if that value is 0.
                    semanteme.intent = 20180006
                    return@addParserFilter semanteme
                }
                "播放控制" -> {
                    val slotItem = jsonObjectTgt["intent"]
                    when(slotItem?.value) {
                        "停止播放" -> {
                            semanteme.action = 7
                            semanteme.intent = 10040015
                            return@addParserFilter semanteme
                        }
                        "切换" -> {
                            // INTENT_RANDOM leads the action filter to call randomPlay only when
                            // the action is 0; the action is left as constructed.
                            semanteme.intent = INTENT_RANDOM
                            return@addParserFilter semanteme
                        }
                        "取消收藏" -> {
                            semanteme.action = 7
                            semanteme.intent = 20180007
                            semanteme.parameters?.put("key_chat", "")
                            return@addParserFilter semanteme
                        }
                    }
                }
                "灵活技能" -> {
                    // Any utterance of this skill maps to the random-play intent, whatever its
                    // slots.
                    semanteme.intent = INTENT_RANDOM
                    return@addParserFilter semanteme
                }
                else -> {}
            }
            // Reached for unlisted skills and for 播放控制 intents not matched above.
            return@addParserFilter null
        }

        // Runs filled semantemes and returns true when it handled one, false otherwise. Dispatch
        // is first on action and then, for action 0, on intent.
        ConversationAction.addActionFilter {
            when (it.action) {
                0 -> {
                    when (it.intent) {
                        // Fetches the collected playlist through MultimediaFTPutil. The reply and
                        // the SceneManager.topSceneThings hand-off run inside the callback,
                        // whenever it is invoked, while this filter returns true at once. Callback
                        // code -1 speaks the returned message, 0 says the collected list is
                        // already playing, and any other code gives a short acknowledgement.
                        20180001 -> {
                            val ftPutil = MultimediaFTPutil(context.applicationContext)
                            ftPutil.getCollectPlaylist(MultimediaFTPutil.ResponseCallBack { code, message ->
                                when (code) {
                                    -1 -> {
                                        it.parameters?.put("key_chat", message)
                                    }
                                    0 -> {
                                        it.parameters?.put("key_chat", "当前已在播放收藏列表")
                                    }
                                    else -> {
                                        it.parameters?.put("key_chat", "好的，请稍后")
                                    }
                                }
                                it.parameters?.run {
                                    SceneManager.topSceneThings(this)
                                }
                            }, SceneManager.top()?.name != "SCENE_NAME_NAV")
                            return@addActionFilter true
                        }
                        // Mirrors the collected-playlist case, using the history playlist and its
                        // own already-playing reply.
                        INTENT_HISTORY_PLAY -> {
                            val ftPutil = MultimediaFTPutil(context.applicationContext)
                            ftPutil.getHistoryPlaylist(MultimediaFTPutil.ResponseCallBack { code, message ->
                                when (code) {
                                    -1 -> {
                                        it.parameters?.put("key_chat", message)
                                    }
                                    0 -> {
                                        it.parameters?.put("key_chat", "当前已在播放历史列表")
                                    }
                                    else -> {
                                        it.parameters?.put("key_chat", "好的，请稍后")
                                    }
                                }
                                it.parameters?.run {
                                    SceneManager.topSceneThings(this)
                                }
                            }, SceneManager.top()?.name != "SCENE_NAME_NAV")
                            return@addActionFilter true
                        }
                        INTENT_RANDOM -> {
                            PlayerProxy.randomPlay()
                            return@addActionFilter true
                        }
                        // Sends com.hase.voiceSongList, limited to this package, with the
                        // KEY_MULTIMEDIA list and each search key, then calls VoiceManager.sleep()
                        // and passes parameters to the top scene. The casts require KEY_MULTIMEDIA
                        // to be an ArrayList or null and every key_* value to be a String or null;
                        // defaultSpeechSource creates its list as an ArrayList.
                        6 -> {
                            val intent = Intent("com.hase.voiceSongList")
                            intent.setPackage(context.packageName)
                            intent.putParcelableArrayListExtra("value_extra", it.parameters?.get("KEY_MULTIMEDIA") as java.util.ArrayList<out android.os.Parcelable>?)
                            intent.putExtra("key_song", it.parameters?.get("key_song") as String?)
                            intent.putExtra("key_singer", it.parameters?.get("key_singer") as String?)
                            intent.putExtra("key_language", it.parameters?.get("key_language") as String?)
                            intent.putExtra("key_type", it.parameters?.get("key_type") as String?)
                            intent.putExtra("key_style", it.parameters?.get("key_style") as String?)
                            intent.putExtra("key_album", it.parameters?.get("key_album") as String?)
                            intent.putExtra("key_gender", it.parameters?.get("key_gender") as String?)
                            intent.putExtra("key_theme", it.parameters?.get("key_theme") as String?)
                            intent.putExtra("key_ranking", it.parameters?.get("key_ranking") as String?)
                            intent.putExtra("key_object", it.parameters?.get("key_object") as String?)
                            intent.putExtra("key_musical_instruments", it.parameters?.get("key_musical_instruments") as String?)
                            intent.putExtra("key_time", it.parameters?.get("key_time") as String?)
                            intent.putExtra("key_scene", it.parameters?.get("key_scene") as String?)
                            context.sendBroadcast(intent)
                            VoiceManager.sleep()
                            it.parameters?.run {
                                SceneManager.topSceneThings(this)
                            }
                            return@addActionFilter true
                        }
                    }
                    // Any other intent under action 0 is left unhandled.
                    return@addActionFilter false
                }
                // Action 2, set for the 故事, 电台 and 曲艺 searches, sends the same broadcast with only
                // key_song, key_singer and music source 广播; those parser branches never set
                // key_singer, so it is null for them.
                2 -> {
                    val intent = Intent("com.hase.voiceSongList")
                    intent.putParcelableArrayListExtra("value_extra", it.parameters?.get("KEY_MULTIMEDIA") as java.util.ArrayList<out android.os.Parcelable>?)
                    intent.setPackage(context.packageName)
                    intent.putExtra("key_song", it.parameters?.get("key_song") as String?)
                    intent.putExtra("key_singer", it.parameters?.get("key_singer") as String?)
                    intent.putExtra("key_music_source", "广播")
                    context.sendBroadcast(intent)
                    VoiceManager.sleep()
                    it.parameters?.run {
                        SceneManager.topSceneThings(this)
                    }
                    return@addActionFilter true
                }
                // Action 1, set for 央广电台, sends key_song with music source 电台 and no singer.
                1 -> {
                    val intent = Intent("com.hase.voiceSongList")
                    intent.setPackage(context.packageName)
                    intent.putParcelableArrayListExtra("value_extra", it.parameters?.get("KEY_MULTIMEDIA") as java.util.ArrayList<out android.os.Parcelable>?)
                    intent.putExtra("key_song", it.parameters?.get("key_song") as String?)
                    intent.putExtra("key_music_source", "电台")
                    context.sendBroadcast(intent)
                    VoiceManager.sleep()
                    it.parameters?.run {
                        SceneManager.topSceneThings(this)
                    }
                    return@addActionFilter true
                }
            }

            // Any other action, including 7 and -1 from the parser, returns false.
            return@addActionFilter false
        }
    }

    /**
     * Runs the playback command carried by a broadcast Semanteme. A missing extra gives null,
     * which matches no case, so nothing happens.
     */
    private fun doMusic(context: Context, intent: Intent) {
        val semanteme: Semanteme? = intent.getParcelableExtra("semanteme.result")
        when(semanteme?.intent) {
            10 -> {
                PlayerProxy.previousPlay()
            }
            11 -> {
                PlayerProxy.nextPlay()
            }
            12 -> {
                // Pause runs 500 ms later on mHandler; the other commands run synchronously within
                // onReceive.
                mHandler.postDelayed({
                    PlayerProxy.pausePlay()
                }, 500)
            }
            13 -> {
                PlayerProxy.resumePlay()
            }
            14 -> {
                PlayerProxy.stopPlay()
            }
            // Stop: when the semanteme's from is 1 and PlayerProxy reports playing, a confirmation
            // dialog is shown and stop runs only on OK; otherwise stop runs directly. Both paths
            // stop playback first and then broadcast com.profile.MULTIMEDIA__QUIT.ACTION to this
            // package.
            10040015 -> {
                //播放过在退出,需要弹窗确认
                if (semanteme?.from == 1 && PlayerProxy.getPlaying()) {
                    // Built from the receiver's Context, which has no activity window, so the
                    // window type is set to an overlay type before show().
                    // TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT from Android O on, and
                    // both need the overlay permission.
                    val dialog = AlertDialog.Builder(context)
                    dialog.setTitle("确定要退出音乐吗")
                    dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                        PlayerProxy.stopPlay()
                        val intent2 = Intent("com.profile.MULTIMEDIA__QUIT.ACTION")
                        intent2.setPackage(context.packageName)
                        context.sendBroadcast(intent2)
                    }
                    dialog.setNegativeButton(android.R.string.cancel, null)
                    val dia = dialog.create()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dia.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    } else {
                        dia.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    }
                    dia.show()
                } else {
                    PlayerProxy.stopPlay()
                    val intent2 = Intent("com.profile.MULTIMEDIA__QUIT.ACTION")
                    intent2.setPackage(context.packageName)
                    context.sendBroadcast(intent2)
                }
            }
            // Collect and uncollect come from the parser's 收藏 (20180002) and 取消收藏 (20180007)
            // mappings.
            20180002 -> {
                PlayerProxy.collect(true)
            }
            20180007 -> {
                PlayerProxy.collect(false)
            }
            // Here INTENT_HISTORY_PLAY replays, while the action filter uses the same code under
            // action 0 to load the history playlist.
            INTENT_HISTORY_PLAY -> {
                PlayerProxy.replay()
            }
            // Each mode intent sets a PlayerProxy play mode and speaks the mode's name; of these
            // three, the parser in this file produces only 20180003, from 循环播放.
            20180003 -> {
                PlayerProxy.playMode(2003)
                VoiceManager.tts("单曲循环模式")
            }
            20180004 -> {
                PlayerProxy.playMode(2002)
                VoiceManager.tts("顺序播放模式")
            }
            20180005 -> {
                PlayerProxy.playMode(2001)
                VoiceManager.tts("随机播放模式")
            }
        }
    }

    /**
     * Reads the dm widget's content array into Song objects and attaches them to the semanteme as
     * KEY_MULTIMEDIA. Returns the semanteme when the list is non-empty and null otherwise. In the
     * null case key_chat is still overwritten with 好的 on the passed object, which callers using ?:
     * semanteme then return.
     */
    fun defaultSpeechSource(dmJSONObject: JSONObject?, semanteme: Semanteme): Semanteme? {
        val list = dmJSONObject?.optJSONObject("widget")?.optJSONArray("content")
        return if (list != null) {
            val length = list.length()
            val songList: MutableList<Song> = ArrayList()
            // Each element must be a JSON object, since getJSONObject throws JSONException
            // otherwise; missing string fields become empty strings through optString, and a
            // missing extra makes the origin-title argument null.
            for (i in 0 until length) {
                val firstSong = list.getJSONObject(i)
                val extra = firstSong.optJSONObject("extra")
                // Song arguments are positional: title, linkUrl, extra.origintitle, subTitle, an
                // empty string, null and imageUrl.
                songList.add(Song(firstSong.optString("title"), firstSong.optString("linkUrl"),
                        extra?.optString("origintitle"), firstSong.optString("subTitle"),
                        "", null, firstSong.optString("imageUrl")))
            }
            // Empty only when content is an empty array.
            if (!songList.isNullOrEmpty()) {
                // A 请欣赏 reply from the first song is built only for actions 1 and 2; other actions
                // keep their current key_chat. E.g. singer "" and title "X" give 请欣赏X, singer "Y"
                // and title "" give 请欣赏Y的作品, and both set give 请欣赏Y的X; when both are empty the
                // first branch gives just 请欣赏.
                if (semanteme.action == 2 || semanteme.action == 1) {
                    val firstSong = songList.first()
                    if (TextUtils.isEmpty(firstSong.singer)) {
                        semanteme.parameters?.put("key_chat", "请欣赏${firstSong.title}")
                    } else if (TextUtils.isEmpty(firstSong.title)) {
                        semanteme.parameters?.put("key_chat", "请欣赏${firstSong.singer}的作品")
                    } else {
                        semanteme.parameters?.put("key_chat", "请欣赏${firstSong.singer}的${firstSong.title}")
                    }
                }
                // The whole list is attached, not only the first song; the action filter forwards
                // it as value_extra.
                semanteme.parameters?.put("KEY_MULTIMEDIA", songList)
                semanteme
            } else {
                semanteme.parameters?.put("key_chat", "好的")
                null
            }
        } else {
            semanteme.parameters?.put("key_chat", "好的")
            null
        }
    }

    /**
     * Intent codes used both where the parser sets them and where the action filter and doMusic
     * switch on them; 20180006 is also written as a literal in the 播放历史 branch.
     */
    companion object {
        const val INTENT_HISTORY_PLAY = 20180006
        const val INTENT_RANDOM = 104016
    }
}
