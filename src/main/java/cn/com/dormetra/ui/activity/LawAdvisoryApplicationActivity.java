package cn.com.dormetra.ui.activity;

/**
 * Law advice (justice variant): the advisory address book, where the user picks a law firm and a
 * lawyer to consult.
 */
public class LawAdvisoryApplicationActivity extends AdviceAddressActivity {

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("法律咨询");
    }
}
