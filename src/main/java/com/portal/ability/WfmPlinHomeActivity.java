/*
 * Android home screen that, once a login session exists, shows three tappable cards that each open
 * another activity, and otherwise sends the user to the login screen. onCreate builds a scroll
 * view around a padded vertical layout, reads the screen density, and checks the session fields
 * held statically on LoginActivity. With a session it passes an Icard to loadAnielMaterialSaldoBx,
 * which adds and removes a progress bar, builds and animates a list layout, then calls loadIcards
 * to add the cards in rows of two. An activity-log request for the stored profile id is sent in
 * either case. onStop and onResume reopen login whenever the session fields are null.
 */
package com.portal.ability;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestAnielMaterialSaldoBx;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class WfmPlinHomeActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {

	private static final int REQUEST_CODE = 1;
	private static Context context;
	private Icard iCard;
	private static Anim anim;
	private static int DENSITY_DPI = 0;
	private static int DENSITY_FTF = 0;
	private static int DENSITY_FTX = 0;
	private LinearLayout llMaster;
	private RequestAnielMaterialSaldoBx mRequestAnielMaterialSaldoBx;
	ProgressBar pbarCarregarGrid;
	LinearLayout llListGrid;
	LinearLayout resultVcardFaleConosco;
	SweetAlertDialog sweetAlertCheckin;
	/**
	 * Profile id that onCreate passes to the activity-log request.
	 */
	static int perfilId = 11;

	/**
	 * Metodo responsavel pela inicializacao da classe e seus atributos.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfmplin_home_activity);

		/*
		 * Pede Permissão para acessar a localização (API 23 ou superior).
		 */
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.LOCATION_HARDWARE }, REQUEST_CODE);

		}
		// The density value is stored in a static field, so later instances overwrite it.
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

		// Screens below 320 dpi get a plain background resource instead of the layout's default.
		if (DENSITY_DPI < 320)
			((RelativeLayout) findViewById(R.id.mLayuot))
					.setBackgroundResource(R.mipmap.bg_nologo_nostyle);

		// The second test covers the first, so this runs for any density up to 240: at 240 dpi the
		// font values become 60 and 3; at 320 dpi they keep their earlier values.
		if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		}
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		// The application context, not the activity, is kept in a static field and used for the
		// animation helper, the built views and the log request.
		context = getApplicationContext();
		// icard config.
		anim = new Anim(context);
		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(Color.TRANSPARENT);
		llMaster.setPadding(20, 20, 20, 20);

		ScrollView scroll = new ScrollView(context);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		scroll.addView(llMaster);
		((RelativeLayout) findViewById(R.id.mLayuot)).addView(scroll);

		// Both session fields must be set; otherwise login is started and this activity finishes
		// without building any cards.
		if (LoginActivity.SessionLoginAutenticar != null
				&& LoginActivity.SessionPerfil != null) {
			iCard = new Icard(this, llMaster);
			loadAnielMaterialSaldoBx(iCard);

		} else {
			ActivityUtil.start(this, LoginActivity.class);
			finish();
		}
		// Runs in both branches above, including after finish() has been called.
		setLoginLogAtividade(perfilId);
	}

	/**
	 * Funcao responsavel por criar um layout do tipo porgressBar para alertar o
	 * usuario que a atividade esta sendo carregada.
	 */
	private void loadAnielMaterialSaldoBx(Icard iCard) {
		// The progress bar field is reset to null at the end of this block, so each call builds a
		// fresh bar.
		if (pbarCarregarGrid == null) {
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
				// The old drawable's bounds are copied onto the replacement so the bar keeps its
				// size.
				Rect bounds = pbarCarregarGrid.getIndeterminateDrawable()
						.getBounds();
				pbarCarregarGrid
						.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(
								getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable()
						.setBounds(bounds);
			}
			pbarCarregarGrid.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Margem Superior
			llMaster.setPadding(
					0,
					getResources().getDisplayMetrics().heightPixels / 2 - 100,
					0, 0);

			iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
			iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

			ListCard listCard = new ListCard(WfmPlinHomeActivity.this) {
			};

			// Half the density is passed, for example 160 at 320 dpi.
			llListGrid = listCard.get(DENSITY_DPI / 2);

			if (pbarCarregarGrid != null) {

				// The bar is removed in the same call that added it, and the padding becomes
				// density/16 on every side, for example 30 at 480 dpi.
				iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
				llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16,
						DENSITY_DPI / 16, DENSITY_DPI / 16);
			}
			pbarCarregarGrid = null;
			llListGrid.startAnimation(anim.getSlidUpL());
			loadIcards();

		}

	}

	private void loadIcards() {

		// A second Icard on the same master layout holds the home cards.
		Icard iC = new Icard(this, llMaster);

		iC.addSeparateCard();

		// Atividades
		ItemCard _atividades = new ItemCard();
		_atividades.id = 152225;
		_atividades.title = "Atividades";
		_atividades.subTitle = "Visualizar atividades pendentes e iniciadas";
		_atividades.resImage = R.mipmap.wfm_plin_visualizar;
		_atividades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.start(WfmPlinHomeActivity.this,
						WfmPlinListaServicosActivity.class);

			}
		});
		LinearLayout resultCardAtividades = null;
		resultCardAtividades = iC.addV(_atividades);
		// Each card returned by addV gets the bordered background before it is grouped into rows
		// below.
		resultCardAtividades.setBackgroundResource(R.drawable.hcard_bord_bg);

		// Serviço Excedente
		ItemCard _servExten = new ItemCard();
		_servExten.id = 1522254;
		_servExten.title = "Serviço Excedente";
		_servExten.subTitle = "Criar um serviço Excedente";
		_servExten.resImage = R.mipmap.wfmplin_servico;
		_servExten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ActivityUtil.start(WfmPlinHomeActivity.this,
						WfmPlinSerivicoExecedenteActivity.class);

			}
		});
		resultVcardFaleConosco = iC.addV(_servExten);
		resultVcardFaleConosco.setBackgroundResource(R.drawable.hcard_bord_bg);

		// Veículo POOL
		ItemCard _Info_Saldo = new ItemCard();
		_Info_Saldo.id = 99990000;
		_Info_Saldo.title = "Veículo POOL";
		_Info_Saldo.subTitle = "Utilizar veículo POOL";
		_Info_Saldo.resImage = R.mipmap.wfm_car;
		_Info_Saldo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ActivityUtil.start(WfmPlinHomeActivity.this,
						WfmPlinVeiculoPoolActivity.class);

			}
		});
		LinearLayout resultVcardInfoSaldo = null;
		resultVcardInfoSaldo = iC.addV(_Info_Saldo);
		resultVcardInfoSaldo
				.setBackgroundResource(R.drawable.hcard_bord_bg);

		ArrayList<LinearLayout> A_Card_Group = new ArrayList<LinearLayout>();
		A_Card_Group.add(resultCardAtividades);
		A_Card_Group.add(resultVcardFaleConosco);
		A_Card_Group.add(resultVcardInfoSaldo);

		LinearLayout cardLess = new LinearLayout(this);
		LinearLayout cardLessAt = new LinearLayout(this);
		int cardSize = A_Card_Group.size();
		int cardCount = 0;
		// Starts one above the card count so that, after each decrement, it equals the cards not
		// yet placed, counting the current one.
		int cardSizeLess = cardSize + 1;
		// Agrupa os cards de dois em dois; um card restante fica sozinho
		for (int i = 0; i < A_Card_Group.size(); i++) {
			if (A_Card_Group.size() > 1) {
				cardCount = cardCount + 1;
				cardSizeLess = cardSizeLess - 1;
				// Trace with three cards: at i=0 the count is 1 and the remainder 3; at i=1 the
				// count reaches 2, so cards 0 and 1 share a row; at i=2 the count is 1 and the
				// remainder 1, so card 2 gets a row alone. Each row is followed by a separator.
				if (cardCount == 2) {
					iC.loadVcard(A_Card_Group.get(i - 1),
							A_Card_Group.get(i));
					iC.addSeparateCard();
					cardCount = 0;
				} else {

					if (cardCount == cardSizeLess) {

						iC.loadVcard(A_Card_Group.get(i), null);
						iC.addSeparateCard();
					}

				}

			} else {
				// A group holding only one card skips the pairing and places it alone.
				iC.loadVcard(A_Card_Group.get(i), null);
				iC.addSeparateCard();
			}

		}

	}

	private void setLoginLogAtividade(final int perfilId) {

		try {

			// Needs the static session token; any exception thrown while creating the request is
			// caught and ignored.
			new RequestLoginLogAtividade(context,
					LoginActivity.SessionLoginAutenticar.token, perfilId) {

				@Override
				public void RequestLoginLogAtividadeTimeOut() {
					super.RequestLoginLogAtividadeTimeOut();
					// On timeout the request is sent again only while its count is below 3.
					if (getDoCount() < 3)
						doRequestLoginLogAtividadeStatus(false);
				}
			};
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Starts login without finishing, so this activity stays on the back stack beneath it.
		if (LoginActivity.SessionLoginAutenticar == null
				|| LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(this, LoginActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LoginActivity.SessionLoginAutenticar == null
				|| LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(this, LoginActivity.class);
		}
	}

	@Override
	public void onBackPressed() {

		// Closes the check-in dialog and cancels the pending request when they exist before
		// finishing.
		if (sweetAlertCheckin != null && sweetAlertCheckin.isShowing())
			sweetAlertCheckin.dismiss();
		if (mRequestAnielMaterialSaldoBx != null)
			mRequestAnielMaterialSaldoBx.cancelTask();
		finish();
	}

	// fontes tipograficas externas para o portal.
	static Typeface font;

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		default:

			// Every menu item falls through to the default case and shows the same toast.
			ToastUtil.showMsg(this, "Teste");
			break;

		}

		// Get the drawer out of the way
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.mLayuot);
		// Closes the drawer from the start edge; returning true marks the selection as handled.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
