package com.portal.ability;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.portal.ability.dto.AnielMaterialSaldoBx;
import com.portal.ability.dto.Checkin;
import com.portal.ability.dto.MensagensWfmCheck;
import com.portal.ability.dto.Status;
import com.portal.ability.helpers.Gps;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestAnielMaterialSaldoBx;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestMensagensWfmCheck;
import com.portal.ability.requests.RequestWfmOperacionalCheckin;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.TtsHelper;

import java.util.ArrayList;

/**
 * WFM Operacional hub (Home card, profile 13). It loads the user's material balance into
 * listarAnielMaterial, which AnielMaterialSaldoBxListActivity lists, checks for an unread WFM
 * alert and speaks it, and sends a check-in with the position taken by Gps.
 */
public class WfmOperacionalHomeActivity extends AppCompatActivity {

	private static final int REQUEST_CODE = 1;
	private static Context context;
	private Icard iCard;
	private static Anim anim;
	private static int DENSITY_DPI = 0;
	private LinearLayout llMaster;
	private RequestAnielMaterialSaldoBx mRequestAnielMaterialSaldoBx;
	private RequestMensagensWfmCheck mRequestMensagensWfmCheck;
	private RequestWfmOperacionalCheckin mRequestWfmOperacionalCheckin;
	ProgressBar pbarCarregarGrid;
	SweetAlertDialog sweetAlertCheckin;
	static int perfilId = 13;

	/**
	 * Material balance of the user, read by AnielMaterialSaldoBxListActivity.
	 */
	public static ArrayList<AnielMaterialSaldoBx> listarAnielMaterial = new ArrayList<AnielMaterialSaldoBx>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfmoperacional_home_activity);

		/*
		 * Pede Permissão para acessar a localização (API 23 ou superior).
		 */
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.LOCATION_HARDWARE }, REQUEST_CODE);

		}
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

		if (DENSITY_DPI < 320)
			((RelativeLayout) findViewById(R.id.mLayuot))
					.setBackgroundResource(R.mipmap.bg_nologo_nostyle);

		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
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

		if (LoginActivity.SessionLoginAutenticar != null
				&& LoginActivity.SessionPerfil != null) {
			iCard = new Icard(this, llMaster);
			loadAnielMaterialSaldoBx(iCard);
			checkAlertaWfm();
			setLoginLogAtividade(perfilId);
		} else {
			ActivityUtil.start(this, LoginActivity.class);
			finish();
		}
	}

	/**
	 * Shows the loading bar, fills listarAnielMaterial and then builds the cards.
	 */
	private void loadAnielMaterialSaldoBx(final Icard iCard) {
		if (pbarCarregarGrid == null) {
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
			pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(
					getApplicationContext()).build());
			pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
			pbarCarregarGrid.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Margem Superior
			llMaster.setPadding(
					0,
					getResources().getDisplayMetrics().heightPixels / 2 - 100,
					0, 0);

			iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
			iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

			mRequestAnielMaterialSaldoBx = new RequestAnielMaterialSaldoBx(WfmOperacionalHomeActivity.this,
					LoginActivity.SessionLoginAutenticar.token) {

				@Override
				public void RequestAnielMaterialSaldoBxSuccess(ArrayList<AnielMaterialSaldoBx> list) {
					super.RequestAnielMaterialSaldoBxSuccess(list);
					// After an expired session the bar is already gone and nothing is built.
					if (pbarCarregarGrid != null) {
						listarAnielMaterial = list;

						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16,
								DENSITY_DPI / 16, DENSITY_DPI / 16);
						pbarCarregarGrid = null;
						loadIcards();
					}
				}

				@Override
				public void RequestAnielMaterialSaldoBxStatus(Status status) {
					super.RequestAnielMaterialSaldoBxStatus(status);
					// Sem material (statusCode 3) the cards are still built, over an empty list.
					if (status != null && status.isErro && status.statusCode == 2) {
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;
						sessaoExpirada(status.msgErro);
					}
				}

				@Override
				public void RequestAnielMaterialSaldoBxTimeOut() {
					super.RequestAnielMaterialSaldoBxTimeOut();
					if (getDoCount() < 3) {
						doAnielMaterialSaldoBx(false);
					} else {
						finish();
						ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
					}
				}
			};
		}
	}

	private void loadIcards() {

		iCard.addSeparateCard();

		// Material
		ItemCard _material = new ItemCard();
		_material.id = 1525257;
		_material.title = "Material";
		_material.subTitle = "Saldo de material baixado";
		_material.resImage = R.mipmap.materialsaldo;
		_material.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.start(WfmOperacionalHomeActivity.this,
						AnielMaterialSaldoBxListActivity.class);
			}
		});
		LinearLayout resultCardMaterial = iCard.addV(_material);
		resultCardMaterial.setBackgroundResource(R.drawable.hcard_bord_bg);

		// Check-in
		ItemCard _checkin = new ItemCard();
		_checkin.id = 1525258;
		_checkin.title = "Check-in";
		_checkin.subTitle = "Enviar sua posição atual";
		_checkin.resImage = R.mipmap.wfm;
		_checkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkin();
			}
		});
		LinearLayout resultCardCheckin = iCard.addV(_checkin);
		resultCardCheckin.setBackgroundResource(R.drawable.hcard_bord_bg);

		iCard.loadVcard(resultCardMaterial, resultCardCheckin);
		iCard.addSeparateCard();
	}

	/**
	 * Waits for a GPS position and sends it as a check-in.
	 */
	private void checkin() {
		new Gps(WfmOperacionalHomeActivity.this) {
			@Override
			public void GpsStatus(boolean status, double latitude, double longitude) {
				super.GpsStatus(status, latitude, longitude);
				if (status) {
					Location fix = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Checkin checkin = new Checkin();
					checkin.lat = String.valueOf(latitude);
					checkin.lng = String.valueOf(longitude);
					checkin.precisao = String.valueOf(fix.getAccuracy());
					checkin.direcao = String.valueOf(fix.getBearing());
					checkin.velocidade = String.valueOf(fix.getSpeed());
					checkin.provider = fix.getProvider();
					checkin.statusCheckinId = "1";
					enviarCheckin(checkin);
				} else {
					new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Check-in")
							.setContentText("Não foi possível obter sua posição, tente novamente.")
							.show();
				}
			}
		}.Start();
	}

	private void enviarCheckin(Checkin checkin) {
		sweetAlertCheckin = new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertCheckin.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		sweetAlertCheckin.setTitleText("Enviando...");
		sweetAlertCheckin.setCancelable(false);
		sweetAlertCheckin.show();

		mRequestWfmOperacionalCheckin = new RequestWfmOperacionalCheckin(WfmOperacionalHomeActivity.this,
				LoginActivity.SessionLoginAutenticar.token, checkin) {
			@Override
			public void RequestWfmOperacionalCheckinSuccess(Status status) {
				super.RequestWfmOperacionalCheckinSuccess(status);
				sweetAlertCheckin.dismiss();
				if (status != null && status.isErro && status.statusCode == 2) {
					sessaoExpirada(status.msgErro);
				} else if (status != null && status.isErro) {
					new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getResources().getString(R.string.title_aviso))
							.setContentText(status.msgErro)
							.setConfirmText(getResources().getString(R.string.txt_ok))
							.show();
				} else {
					new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.SUCCESS_TYPE)
							.setTitleText("Check-in")
							.setContentText("Check-in realizado com sucesso!")
							.setConfirmText(getResources().getString(R.string.txt_ok))
							.show();
				}
			}

			@Override
			public void RequestWfmOperacionalCheckinStatus(Status status) {
				super.RequestWfmOperacionalCheckinStatus(status);
				sweetAlertCheckin.dismiss();
			}

			@Override
			public void RequestWfmOperacionalCheckinTimeOut() {
				super.RequestWfmOperacionalCheckinTimeOut();
				if (getDoCount() < 3) {
					doRequestWfmOperacionalCheckin(false);
				} else {
					sweetAlertCheckin.dismiss();
					ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
				}
			}
		};
	}

	/**
	 * Asks for unread WFM alerts; an unread one is spoken (TtsHelper, after the wfm sound) and
	 * shown.
	 */
	private void checkAlertaWfm() {
		mRequestMensagensWfmCheck = new RequestMensagensWfmCheck(WfmOperacionalHomeActivity.this,
				LoginActivity.SessionLoginAutenticar.token) {
			@Override
			public void RequestRequestMensagensWfmCheckSuccess(ArrayList<MensagensWfmCheck> listMensagensWfmCheck) {
				super.RequestRequestMensagensWfmCheckSuccess(listMensagensWfmCheck);
				for (final MensagensWfmCheck alerta : listMensagensWfmCheck) {
					if (alerta.qtdMsgNaoLidas >= 1) {
						new TtsHelper(getApplicationContext()) {
							@Override
							public void onInitNotificationHelper(int status) {
								super.onInitNotificationHelper(status);
								SpeakText(alerta.notificacaoFalar, R.raw.wfm);
							}
						};
						try {
							new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.WARNING_TYPE)
									.setTitleText(alerta.notificacaoTitulo)
									.setContentText(Html.fromHtml(alerta.notificacaoTexto).toString())
									.setConfirmText(getResources().getString(R.string.txt_ok))
									.show();
						} catch (Exception ex) { }
						break;
					}
				}
			}

			@Override
			public void RequestRequestMensagensWfmCheckTimeOut() {
				super.RequestRequestMensagensWfmCheckTimeOut();
				if (getDoCount() < 3)
					doRequestRequestMensagensWfmCheck(false);
			}
		};
	}

	private void sessaoExpirada(String msg) {
		llMaster.removeAllViews();
		new SweetAlertDialog(WfmOperacionalHomeActivity.this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getResources().getString(R.string.title_seg_logica))
				.setContentText(msg)
				.setConfirmText(getResources().getString(R.string.txt_ok))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
						ActivityUtil.start(WfmOperacionalHomeActivity.this, LoginActivity.class);
					}
				}).show();
	}

	private void setLoginLogAtividade(final int perfilId) {

		try {

			new RequestLoginLogAtividade(context,
					LoginActivity.SessionLoginAutenticar.token, perfilId) {

				@Override
				public void RequestLoginLogAtividadeTimeOut() {
					super.RequestLoginLogAtividadeTimeOut();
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
		if (LoginActivity.SessionLoginAutenticar == null
				|| LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(this, LoginActivity.class);
		}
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

		if (sweetAlertCheckin != null && sweetAlertCheckin.isShowing())
			sweetAlertCheckin.dismiss();
		if (mRequestAnielMaterialSaldoBx != null)
			mRequestAnielMaterialSaldoBx.cancelTask();
		if (mRequestMensagensWfmCheck != null)
			mRequestMensagensWfmCheck.cancelTask();
		if (mRequestWfmOperacionalCheckin != null)
			mRequestWfmOperacionalCheckin.cancelTask();
		finish();
	}

	// fontes tipograficas externas para o portal.
	static Typeface font;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
