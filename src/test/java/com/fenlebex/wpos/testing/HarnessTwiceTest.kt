package com.fenlebex.wpos.testing

import com.fenlebex.wpos.WPosApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class HarnessTwiceTest {
    @Test fun a() { assertEquals(1001, Wpos().cardTransaction(Wpos.args("10"), "visa_chip_pin", listOf("btn_action")).resultCode) }
    @Test fun b() { assertEquals(4562, Wpos().simpleCancellation("900001", taps = listOf("btn_finish_cancel_transaction")).resultCode) }
    @Test fun c() { assertEquals(1001, Wpos().cardTransaction(Wpos.args("20"), "visa_chip_pin", listOf("btn_action")).resultCode) }
}
