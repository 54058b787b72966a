/*
 * Screen that only feeds the pcv_v view fixed literal title texts, turns its chart state on and
 * passes three day numbers.
 */
package cn.calnolor.walkday.view

import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity

import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_test

    override fun initViews() {
        super.initViews()
        pcv_v.setTitleText("3月19日 周六","还没有记录哦","123456789023545")
        pcv_v.setChartState(true)
        pcv_v.setDayData(5,28,7)
    }
}
