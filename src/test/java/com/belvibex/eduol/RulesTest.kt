/*
 * Checks the rules the login and selection flows rely on, against the replacement server that
 * AppTest starts. These rules cover how RetrofitUtils.transformer turns a BaseResult envelope into
 * a payload, a message or an ErrorHandle.ServiceError, and how assigning Zsb fields persists the
 * session through SharedUtil while userExit clears it. They also cover how CommonEncryptionUtils
 * signs a parameter map and which error codes the server sends back for real UserLoginApi calls.
 * Every stream becomes a TestObserver, and the main looper is pumped until it terminates, because
 * answers arrive on Rx io threads.
 */
package com.belvibex.eduol

import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.SharedUtil
import com.belvibex.userloginlibrary.api.UserLoginApi
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import md5.CommonEncryptionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.MessageDigest

/** The rules the login and selection jobs rest on: the envelope, the session, the signed map, the server's login rules. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    /**
     * Passes one envelope through the same transformer the app's calls use, and returns the
     * observer only after it has completed or failed, so the assertions never see a stream that is
     * still running.
     */
    private fun <T> unwrap(result: BaseResult<T>): TestObserver<T> {
        val observer = Observable.just(result).compose(RetrofitUtils.transformer()).test()
        waitUntil { observer.isTerminated }
        return observer
    }

    @Test
    fun transformerEmitsThePayloadTheMessageOrAServiceError() {
        // Code 200 with a payload emits that payload and completes. The next line shows that with
        // a null payload the message text is emitted instead, so a caller typed String? receives
        // the server's message.
        unwrap(BaseResult(200, "ok", listOf(1, 2))).assertValue(listOf(1, 2)).assertComplete()
        unwrap(BaseResult<String?>(200, "验证码已发送", null)).assertValue("验证码已发送").assertComplete()
        // Both 5003 and 4003 must come out as a ServiceError that keeps the envelope's code and
        // message unchanged. single() also fails the test if more than one error was emitted.
        for (code in listOf(5003, 4003)) {
            val error = unwrap(BaseResult<String?>(code, "验证码错误", null)).errors().single() as ErrorHandle.ServiceError
            assertEquals(code, error.errorCode)
            assertEquals("验证码错误", error.message)
        }
    }

    @Test
    fun sessionIsSavedAndUserExitClearsIt() {
        // Each assignment must write through to SharedUtil under the same key, as the reads with
        // -1 defaults show, and isLogin must then report true.
        Zsb.token = "t0k3n"
        Zsb.phoneNum = "13800000001"
        Zsb.courseScore = 120
        Zsb.uersId = "1"
        assertEquals("t0k3n", SharedUtil.read("token", "-1"))
        assertEquals(120, SharedUtil.read("courseScore", -1))
        assertTrue(Zsb.isLogin())

        // userExit must reset both the fields and the stored values. Because coursepop is read
        // with a default of true, the false result proves that false was actually written and not
        // just left missing.
        Zsb.userExit()
        assertFalse(Zsb.isLogin())
        assertEquals("-1", Zsb.phoneNum)
        assertEquals(-1, Zsb.courseScore)
        assertEquals("-1", SharedUtil.read("uersId", "-1"))
        assertFalse(SharedUtil.read("coursepop", true))
    }

    @Test
    fun signedMapCarriesTimestampAndSignOverTheSortedParameters() {
        // The null entry must be dropped, and timestamp and sign added. The sign is the MD5 of the
        // remaining keys sorted by name, timestamp included, joined as key=value with &. For
        // example a, phone and timestamp give a=x&phone=13800000001&timestamp=<ts>.
        val signed = CommonEncryptionUtils.getEncryptionMap(mapOf("phone" to 13800000001L, "a" to "x", "skip" to null))
        val content = "a=x&phone=13800000001&timestamp=" + signed["timestamp"]
        // BigInteger drops leading zero hex digits, so padStart restores the 32-character form
        // when the digest's first byte is below 0x10.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(content.toByteArray())).toString(16).padStart(32, '0')
        assertEquals(setOf("a", "phone", "timestamp", "sign"), signed.keys)
        assertEquals(md5, signed["sign"])
    }

    @Test
    fun serverLoginRulesAsTheAppSeesThem() {
        val api = ServiceCreator.create(UserLoginApi::class.java)
        // call combines the transformer with the wait, so every observer it returns has already
        // terminated.
        fun <T> call(o: Observable<BaseResult<T>>) = o.compose(RetrofitUtils.transformer()).test().also { t -> waitUntil { t.isTerminated } }
        fun code(t: TestObserver<*>) = (t.errors().single() as ErrorHandle.ServiceError).errorCode
        // signed builds the same timestamped and signed map the app sends.
        fun signed(vararg p: Pair<String, Any>) = CommonEncryptionUtils.getEncryptionMap(mapOf(*p))

        // A four-digit phone is refused with 4001, and the null lastSmsCode at the end confirms
        // that no code was issued for it. A valid phone gets a code, which the test reads back
        // from the server.
        assertEquals(4001, code(call(api.sendAppCheckCodeNoLogin(signed("phone" to "1234")))))
        call(api.sendAppCheckCodeNoLogin(signed("phone" to "13812340009"))).assertNoErrors()
        val sms = TestServer.server.lastSmsCode("13812340009")
        val login = call(api.appCheckCodeNoLogin(signed("phone" to "13812340009", "checkSms" to sms)))
        assertEquals("13812340009", login.values().single().phone)
        // a code is used once
        assertEquals(4003, code(call(api.appCheckCodeNoLogin(signed("phone" to "13812340009", "checkSms" to sms)))))
        // fastLogin with a carrier token is expected to fail with 5002 on this server.
        assertEquals(5002, code(call(api.fastLogin(signed("token" to "carrier-token")))))
        assertNull(TestServer.server.lastSmsCode("1234"))
    }
}
