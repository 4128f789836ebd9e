/*
 * Runs offline speech recognition in two stages: a grammar engine compiles an asset grammar into a
 * network file, and each finished build replaces the recognition engine with a new one loaded from
 * that file. init must run first; once the grammar engine reports status 0 it builds music.xbnf,
 * and later scene changes rebuild with nav.xbnf or music.xbnf. Audio reaches the recognizer only
 * through write, and each final result restarts listening, is filtered by confidence and is mapped
 * from its skill and intent strings to a Semanteme for the registered OnAsrResultListener. All
 * state lives in this singleton, so the engines, the listener and the context are shared by every
 * caller.
 */
package com.draroren.carassist.bt.voice.speech

import android.content.Context
import android.util.Log
import com.quavador.AIError
import com.quavador.AIResult
import com.quavador.common.FileUtil
import com.quavador.export.bean.BuildGrammarResult
import com.quavador.export.engines.AILocalASREngine
import com.quavador.export.engines.AILocalGrammarEngine
import com.quavador.export.listeners.AIASRListener
import com.quavador.export.listeners.AILocalGrammarListener
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener
import com.draroren.carassist.bt.voice.scene.Scene
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.voice.wakeup.LocalAsrable
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

object SpeechLocalAsrEngine : LocalAsrable {
    /**
     * Replaced by a new instance on every completed grammar build and set to null by destroy, so
     * start, stop and write do nothing while it is null.
     */
    var mAsrEngine : AILocalASREngine? = null
    private var mGrammarEngine : AILocalGrammarEngine? = null

    private const val TAG = "Speech-LocalAsrEngine"
    /**
     * Assigned only in init, before it is read there; reading it before the first init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var NET_BIN_PATH: String

    private var onAsrResultListener : OnAsrResultListener? = null
    /**
     * Set to true when the grammar engine reports status 0, and back to false on a grammar engine
     * error or on destroy.
     */
    var grammarEngineInitSuccess: Boolean = false

    private var sceneListener: SceneManager.OnSceneChangedListener? = null
    /**
     * Kept apart from the listener so that the scene listener, which is registered only once,
     * always builds grammars with the context from the latest init.
     */
    private var sceneContext: Context? = null

    override fun init(context: Context) {
        val file = context.getDir("local_asr", Context.MODE_PRIVATE)
        val path = file.absolutePath
        val util = FileUtil(context)
        util.createFileDir(path)
        NET_BIN_PATH = "$path/local.net.bin"

        // Releases the grammar engine left by an earlier init before a new one is created, so
        // calling init again does not leave two grammar engines alive.
        mGrammarEngine?.destroy()
        mGrammarEngine = AILocalGrammarEngine.createInstance()
        mGrammarEngine?.setRes("ebnfc.bin")

        mGrammarEngine?.init(object : AILocalGrammarListener {
            override fun onInit(status: Int) {
                Log.d(TAG, "AILocalGrammarEngine onInit status:$status")
                DiagnosisUtils.write(TAG, "AILocalGrammarEngine onInit status:$status")
                when (status) {
                    0 -> run {
                        grammarEngineInitSuccess = true
                        // The first grammar is always the music one; a scene change can switch it
                        // afterwards.
                        updateLocalResAndStart(context, "music.xbnf")
                    }
                    else -> {
                    }
                }
            }

            override fun onError(error: AIError?) {
                grammarEngineInitSuccess = false
            }

            // Every build, whether started here or by a scene change, ends here, so the recognizer
            // is torn down and rebuilt with the new network at path.
            override fun onBuildCompleted(path: String) {
                Log.i(TAG, "资源生成/更新成功\npath=$path\n重新加载识别引擎...")
                mAsrEngine?.destroy()
                mAsrEngine = AILocalASREngine.createInstance()
                mAsrEngine?.setResBin("ebnfr.bin")
                mAsrEngine?.setNetBinPath(path)
                mAsrEngine?.setUseConf(true)
                mAsrEngine?.setUsePinyin(true)
                mAsrEngine?.setUseXbnfRec(true)
                mAsrEngine?.setVadEnable(true)
                mAsrEngine?.setVadRes("vad_aicar_v0.12.bin")
                mAsrEngine?.setPauseTime(500)
                // With custom feed enabled, audio comes from write, which passes each buffer to
                // feedData.
                mAsrEngine?.setUseCustomFeed(true)
                mAsrEngine?.setNoSpeechTimeOut(2000)
                mAsrEngine?.setUseFrameSplit(false)
                mAsrEngine?.setMaxSpeechTimeS(0)
                mAsrEngine?.init(object : AIASRListener {
                    override fun onInit(status: Int) {
                        Log.d(TAG, "AILocalASREngine onInit status:$status")
                        when (status) {
                            // The existing comment says that status 0 means success, so the
                            // recognizer starts listening as soon as the new engine is ready.
                            0 -> run {
                                // 初始化成功  开始录音
                                start()
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onReadyForSpeech() {
                        Log.d(TAG, "onReadyForSpeech")
                        onAsrResultListener?.onAsrReady()
                    }

                    override fun onBeginningOfSpeech() {
                        Log.d(TAG, "onBeginningOfSpeech")
                    }

                    override fun onEndOfSpeech() {
                        Log.d(TAG, "onEndOfSpeech")
                        onAsrResultListener?.onAsrEnd()
                    }

                    override fun onRmsChanged(rmsdB: Float) {}
                    override fun onError(error: AIError?) {
                        // Errors with errId 70904 are not logged, and neither are null errors
                        // logged separately; every error, whether logged or not, still reports
                        // onAsrExit(1).
                        if (error == null || error.errId != 70904) {
                            Log.d(TAG, "onError:$error")
                        }
                        onAsrResultListener?.onAsrExit(1)
                    }

                    override fun onResults(results: AIResult) {
                        Log.d(TAG, "onResults:$results")

                        // Partial results are ignored; only the final result is parsed.
                        if (results.isLast) {
                            val result = results.resultObject.toString()
                            val json = JSONObject(result)
                            // The two -1 values are replaced only by the skill and intent branches
                            // below, so an unmatched result keeps them.
                            val nlu = Semanteme(-1, -1)
                            // Listening restarts before the confidence check, so a final result
                            // that is rejected still restarts recognition.
                            start()
                            // A conf of 0.6 passes and 0.5 is dropped; a result with no conf field
                            // counts as 0.0 and is dropped.
                            if (json.optDouble("conf", 0.0) >= 0.55) {
                                Log.v(TAG, "Local result->$result")
                                val post = json.optJSONObject("post")
                                val sem = post?.optJSONObject("sem")
                                // skill and intent are null when post or sem is missing, and in
                                // that case no branch below matches.
                                val skill = sem?.optString("skill")
                                val intent = sem?.optString("intent")
                                // For example, skill "播放控制" with intent "下一首" yields action 7 and
                                // intent 11; a listed skill with an unlisted intent sets only the
                                // action.
                                when(skill) {
                                    "播放控制" -> {
                                        nlu.action = 7
                                        when(intent) {
                                            "下一首" -> nlu.intent = 11
                                            "上一首" -> nlu.intent = 10
                                            "暂停播放" -> nlu.intent = 12
                                            "继续播放" -> nlu.intent = 13
                                            "停止播放" -> nlu.intent = 14
                                        }
                                    }
                                    "音量控制" -> {
                                        nlu.action = 14
                                        when(intent) {
                                            "音量加" -> nlu.intent = 36
                                            "音量减" -> nlu.intent = 37
                                        }
                                    }
                                    "导航控制" -> {
                                        nlu.action = 8
                                        when(intent) {
                                            "车头朝上" -> nlu.intent = 79
                                            "地图全览" -> nlu.intent = 72
                                            "地图放大" -> nlu.intent = 63
                                            "地图缩小" -> nlu.intent = 64
                                            "打开路况" -> nlu.intent = 65
                                            "关闭路况" -> nlu.intent = 66
                                            "夜间模式" -> nlu.intent = 68
                                            "白天模式" -> nlu.intent = 67
                                            "继续导航" -> nlu.intent = 78
                                            "结束导航" -> nlu.intent = 86
                                        }
                                    }
                                }

                                // The raw intent string is passed as the recognized text with the
                                // value 1; nothing is sent when intent is null.
                                intent?.let { onAsrResultListener?.onAsrResult(it, 1) }

                                val params = hashMapOf<String, Any?>()
                                // The raw intent string is also stored as key_text, which may be
                                // null.
                                params["key_text"] = intent
                                nlu.parameters = params

                                // Sent for every result that passes the confidence check, even
                                // when no skill matched and the values stay at -1.
                                onAsrResultListener?.onNluResult(nlu)
                            }
                        }
                    }

                    override fun onResultDataReceived(p0: ByteArray?, p1: Int, p2: Int) {}
                    override fun onRawDataReceived(p0: ByteArray?, p1: Int) {}
                })
            }

            override fun onResultDataReceived(buffer: ByteArray?, size: Int, wakeupType: Int) {
            }

            override fun onRawDataReceived(buffer: ByteArray?, size: Int) {
            }

            override fun onReadyForSpeech() {
            }

            override fun onBuildMultiCompleted(p0: MutableList<BuildGrammarResult>?) {
            }
        })
        // The grammar engine's output path is set to the file name fixed above; onBuildCompleted
        // hands its path to the new recognizer.
        mGrammarEngine?.setOutputPath(NET_BIN_PATH)

        sceneContext = context
        // A repeated init stops here, so the scene listener is created and registered only once,
        // while sceneContext still takes the new context.
        if (sceneListener != null) return
        sceneListener = object : SceneManager.OnSceneChangedListener {
            override fun onSceneChanged(lastScene: Scene?, currentScene: Scene?) {
                Log.d("SceneManager", "Scene changes from ${lastScene?.name ?: ""} to ${currentScene?.name ?: ""}")
                val context = sceneContext ?: return
                // Only SCENE_NAME_NAV selects the navigation grammar; every other scene, including
                // a null one, goes back to music.xbnf.
                when(currentScene?.name) {
                    "SCENE_NAME_NAV" -> updateLocalResAndStart(context, "nav.xbnf")
                    else -> updateLocalResAndStart(context, "music.xbnf")
                }
            }
        }
        SceneManager.addOnSceneChangedListener(sceneListener!!)
    }

    override fun setOnAsrResultListener(onAsrResultListener: OnAsrResultListener) {
        this.onAsrResultListener = onAsrResultListener
    }

    override fun start() {
        Log.d(TAG, "startLocal")
        // Before the first build completes, and after destroy, mAsrEngine is null and this does
        // nothing.
        mAsrEngine?.start()
    }

    override fun stop() {
        Log.d(TAG, "stopLocal")
        // Stopping cancels the current recognition but keeps the engine, so start can be called
        // again.
        mAsrEngine?.cancel()
    }

    override fun updateLocalResAndStart(context: Context, bnfName: String) {
        // contact and appname are passed as empty strings, so the marker lines keep their rule
        // prefix with nothing after it; when reading fails, the null from importAssets is passed
        // on unchanged.
        mGrammarEngine?.buildGrammar(importAssets(context, "", "", bnfName))
    }

    override fun write(data: ByteArray) {
        // Audio is dropped while mAsrEngine is null, such as during a grammar rebuild.
        mAsrEngine?.feedData(data)
    }

    override fun destroy() {
        // Both engines are released here. The scene listener remains registered.
        grammarEngineInitSuccess = false
        mGrammarEngine?.destroy()
        mGrammarEngine = null
        mAsrEngine?.destroy()
        mAsrEngine = null
    }

    /**
     * 加载assets文件夹下语法模板文件
     *
     * @param contact             联系人语法规则内容
     * @param filename            语法模板文件名
     * @param context
     * @return 返回语法模板文件内容
     */
    private fun importAssets(context: Context, contact: String, appname: String, filename: String): String? {
        // The template is copied line by line, with each line ending in a newline.
        val readstr = StringBuilder()
        var buf: BufferedReader? = null
        try {
            // The file is opened from assets and read as UTF-8.
            buf = BufferedReader(InputStreamReader(context.assets.open(filename), Charset.forName("UTF-8")))
            var line: String?
            while (buf.readLine().also { line = it } != null) {
                // #CONTACT# is checked first, so a line that holds both markers only gets contact.
                // The line "$c = #CONTACT#;" becomes "$c=" + contact + ";\n", because all spaces
                // are removed before the marker is removed.
                if (line!!.contains("#CONTACT#")) {
                    line = line!!.replace(" ".toRegex(), "")
                    line = line!!.replace("#CONTACT#;".toRegex(), "")
                    readstr.append(line)
                    readstr.append(contact)
                    readstr.append(";\n")
                } else if (line!!.contains("#APPNAME#")) {
                    // Handled the same way as the contact marker, with appname in its place.
                    line = line!!.replace(" ".toRegex(), "")
                    line = line!!.replace("#APPNAME#;".toRegex(), "")
                    readstr.append(line)
                    readstr.append(appname)
                    readstr.append(";\n")
                } else {
                    // Every other line is copied unchanged, with a newline added.
                    readstr.append("""$line
""")
                }
            }
        } catch (e: IOException) {
            // A missing file or a read error returns null instead of a partial template.
            e.printStackTrace()
            Log.e("error", "Template file $filename not found, Pls fix this bug!")
            return null
        } finally {
            try {
                // The reader is closed whether reading succeeds or fails; buf is still null if
                // opening the asset failed.
                buf?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return readstr.toString()
    }
}
