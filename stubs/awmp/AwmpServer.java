package awmp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the AWMP backend, the HTTP service the app reaches through
 * com.portal.ability.internet.WebServices (paths /AWMP/...), which cannot be had here.
 * Users and their records come from a data file (awmp-data.xml beside this file); form fields in,
 * XML out, AES as com.portal.ability.utils.Crypto does it where the app encrypts. What the app
 * changes stays changed in memory while the server runs. Runs by itself:
 * {@code java stubs/awmp/AwmpServer.java [port] [dataFile]}, or in-process through {@link #start}.
 */
public class AwmpServer {

    /** Development AES key (Base64 of "dev-key-12345678"); stubs/native-lib returns the same string. */
    public static final String DEV_KEY = "ZGV2LWtleS0xMjM0NTY3OA==";
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1, 7, 7, 7, 7};
    /** Replies the app decrypts as a whole. */
    private static final List<String> ENCRYPTED = Arrays.asList("LOGIN/AUTENTICAR", "LOGIN/RECUPERAR",
            "HOME/PERFIL", "COMBUSTIVEL/SALDO", "RPDA/EXCECAO/VISUALIZAR", "RPDA/EXCECAO/GESTAO", "RPDA/EXCECAO/ASSINAR");

    /** A user of the data file and what the app recorded for it. */
    public static class User {
        public final Element data;
        public final String username;
        /** Last session token issued by LOGIN/AUTENTICAR. */
        public volatile String token;
        /** Push token from LOGIN/FCM_TOKEN. */
        public volatile String fcmToken;
        /** idPerfil of each LOGIN/LOG call, in order. */
        public final List<Integer> accessLog = new CopyOnWriteArrayList<>();
        /** Form fields of each WFM/OPERACIONAL/CHECKIN. */
        public final List<Map<String, String>> checkins = new CopyOnWriteArrayList<>();
        /** "idNotificacao:recebidaOuVisulizada" of each WFM/OPERACIONAL/STATUS_NOTIFICACAO. */
        public final List<String> notificationStatus = new CopyOnWriteArrayList<>();
        /** Number of accepted LOGIN/RECUPERAR requests. */
        public volatile int recoveries;

        User(Element data) {
            this.data = data;
            this.username = data.getAttribute("username");
        }

        public String re() {
            return login().getAttribute("reAbility");
        }

        Element login() {
            return first(data, "Login");
        }

        /** The user's records with this element name (any depth), live. */
        public List<Element> records(String tag) {
            return list(data.getElementsByTagName(tag));
        }
    }

    public final Document doc;
    public final Element root;
    /** Users by username (lower case). */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Sessions: token to user. */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** FOLECONOSCO/ENVIAR messages by department id (idSetor). */
    public final Map<String, List<String>> contactMessages = new ConcurrentHashMap<>();
    /** Signatures from RPDA/EXCECAO/ASSINAR by "ReColaborador/PeriodoId". */
    public final Map<String, String> signatures = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> lastIds = new HashMap<>();

    private AwmpServer(int port, File dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        root = doc.getDocumentElement();
        for (Element e : list(doc.getElementsByTagName("*"))) {
            NamedNodeMap m = e.getAttributes();
            for (int i = 0; i < m.getLength(); i++) {
                lastIds.merge(e.getTagName() + "/" + m.item(i).getNodeName(), num(m.item(i).getNodeValue()), Math::max);
            }
        }
        for (Element e : kids(root, "user")) {
            User u = new User(e);
            users.put(u.username.toLowerCase(), u);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "awmp");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AwmpServer start(int port, File dataFile) {
        try {
            return new AwmpServer(port, dataFile);
        } catch (Exception e) {
            throw new RuntimeException("AWMP stand-in did not start: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Shared records (direct children of the data root) with this element name, live. */
    public List<Element> records(String tag) {
        return kids(root, tag);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/awmp/awmp-data.xml");
        AwmpServer s = start(port, data);
        System.out.println("AWMP stand-in on " + s.baseUrl() + "/AWMP/ with " + s.users.keySet());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            String key = ex.getRequestURI().getPath().replaceFirst("^/AWMP/", "").replaceAll("/+$", "");
            Map<String, String> f = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f, true);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f, false);
            synchronized (this) {
                if (key.startsWith("UPDATE/APK/")) {
                    body = apk();
                    type = "application/vnd.android.package-archive";
                } else if (key.equals("HOME/RH_IMAGE") || key.equals("RPDA/EXCECAO/BAIXAR") || key.equals("APR/BAIXAR")) {
                    User u = sessions.get(f.getOrDefault("token", ""));
                    body = u == null ? null : key.startsWith("HOME") ? photo(u) : key.startsWith("RPDA") ? cardPdf(u, f) : aprPdf(u, f);
                    type = key.startsWith("HOME") ? "image/png" : "application/pdf";
                    if (body == null) {
                        code = 404;
                        body = "not found".getBytes(StandardCharsets.UTF_8);
                        type = "text/plain";
                    }
                } else {
                    String inner = answer(key, f);
                    if (inner == null) {
                        code = 404;
                        inner = status(true, "Serviço não encontrado: " + key, 3);
                    }
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Retorno>\n" + inner + "</Retorno>\n";
                    body = (ENCRYPTED.contains(key) ? encrypt(xml) : xml).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Reads "&a=1&b=2". The app URL-encodes POST bodies; GET queries come raw, so there '+' is literal. */
    private static void form(String s, Map<String, String> f, boolean raw) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(raw ? v.replace("+", "%2B") : v, "UTF-8"));
            } catch (Exception e) {
                f.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    // ---- endpoints ----

    /** The reply's elements for one XML endpoint, or null for an unknown path. */
    private String answer(String key, Map<String, String> f) {
        StringBuilder out = new StringBuilder();
        if (key.equals("UPDATE")) {
            Element up = first(root, "UpdateCheck");
            String url = up.getAttribute("urlApk");
            el(out, "UpdateCheck", up, "urlApk", url.startsWith("/") ? baseUrl() + url : url);
            return out.toString();
        }
        if (key.equals("LOGIN/AUTENTICAR")) {
            User u = users.get(decrypt(f.get("username")).trim().toLowerCase());
            if (u == null || !decrypt(f.get("password")).equals(u.data.getAttribute("password"))) {
                return status(true, "Usuário ou senha inválidos.", 1);
            }
            if ("false".equals(u.data.getAttribute("ativo"))) {
                return status(true, "Usuário bloqueado. Procure o RH.", 4);
            }
            byte[] t = new byte[16];
            random.nextBytes(t);
            u.token = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
            sessions.put(u.token, u);
            el(out, "Login", u.login(), "token", u.token);
            return out.toString();
        }
        if (key.equals("LOGIN/RECUPERAR")) {
            User u = users.get(decrypt(f.get("username")).trim().toLowerCase());
            if (u == null) {
                return status(true, "Usuário não encontrado.", 1);
            }
            if (!decrypt(f.get("email")).trim().equalsIgnoreCase(u.data.getAttribute("email"))) {
                el(out, "LoginRecuperarSenha", null, "result", "4", "msg", "O e-mail informado não confere com o cadastro.");
            } else {
                u.recoveries++;
                el(out, "LoginRecuperarSenha", null, "result", "5", "msg", "Uma nova senha foi enviada para " + u.data.getAttribute("email") + ".");
            }
            return out.toString();
        }
        User u = sessions.get(f.getOrDefault("token", ""));
        if (u == null) {
            return status(true, "Sua sessão expirou. Entre novamente.", 2);
        }
        String re = u.re();
        switch (key) {
            case "HOME/PERFIL":
                return list("Perfil", kids(u.data, "Perfil"), "Nenhum perfil liberado.");
            case "LOGIN/FCM_TOKEN":
                u.fcmToken = f.get("google_fcm_token");
                return status(false, "Token registrado.", 6);
            case "LOGIN/LOG":
                u.accessLog.add(Integer.parseInt(f.getOrDefault("idPerfil", "0").trim()));
                return status(false, "Acesso registrado.", 6);

            case "INFORMATIVO/CHECK": {
                List<Element> unread = kids(u.data, "Mensagens", "msgLida", "false");
                el(out, "Check", null, "qtdMsgNaoLidas", String.valueOf(unread.size()),
                        "msgCabecalho", unread.isEmpty() ? "" : unread.get(unread.size() - 1).getAttribute("msgCabecalho"));
                return out.toString();
            }
            case "INFORMATIVO/MENSAGENS":
            case "INFORMATIVO/MENSAGENS_NOTIFICACAO":
                for (Element m : kids(u.data, "Mensagens")) {
                    el(out, "Mensagens", m, "idTcLogin", u.login().getAttribute("idTcLogin"));
                }
                return out.length() > 0 ? out.toString() : status(true, "Nenhum informativo.", 3);
            case "INFORMATIVO/STATUS":
            case "INFORMATIVO/STATUS_NOTIFICACAO": {
                Element m = first(u.data, "Mensagens", "idSatcInfoMsg", f.getOrDefault("idSatcMsg", ""));
                if (m == null) {
                    return status(true, "Informativo não encontrado.", 3);
                }
                m.setAttribute("msgLida", "true");
                return status(false, "Informativo lido.", 6);
            }
            case "COMBUSTIVEL/SALDO":
                return list("Saldo", kids(u.data, "Saldo"), "Nenhum saldo de combustível para o seu RE.");

            case "BONUS/ADSL/PERIODO": {
                int upTo = num(f.get("periodoId"));
                List<Element> ps = new ArrayList<>();
                for (Element p : kids(first(u.data, "ADSL"), "PeriodoBonificacao")) {
                    if (upTo <= 0 || num(p.getAttribute("idPeriodo")) <= upTo) {
                        ps.add(p);
                    }
                }
                return list("PeriodoBonificacao", ps, "Nenhum período de bonificação.");
            }
            case "BONUS/ADSL/BONIFICACAO": {
                Element b = first(first(u.data, "ADSL"), "Bonificacao", "periodoId", f.getOrDefault("periodoId", ""));
                if (b == null) {
                    return noPeriodData();
                }
                el(out, "Bonificacao", b, "reAbility", re, "reTelefonica", u.login().getAttribute("reTelefonica"));
                return out.toString();
            }
            case "BONUS/ADSL/METAS": {
                String periodo = f.getOrDefault("periodoId", "");
                double prod = dbl(f.get("porcentProd"));
                List<Element> metas = new ArrayList<>();
                for (Element m : kids(root, "Metas", "contratoId", f.getOrDefault("contratoId", ""))) {
                    if (m.getAttribute("idPeriodo").isEmpty() || m.getAttribute("idPeriodo").equals(periodo)) {
                        boolean in = prod >= dbl(m.getAttribute("porcentMinProd")) && prod <= dbl(m.getAttribute("porcentMaxProd"));
                        metas.add(in ? 0 : metas.size(), m);
                    }
                }
                for (Element m : metas) {
                    el(out, "Metas", m, "idPeriodo", periodo);
                }
                return metas.isEmpty() ? status(true, "Nenhuma meta para o contrato no período.", 3) : out.toString();
            }
            case "BONUS/RTB/PERIODO":
                return list("PeriodoBonificacao", kids(first(u.data, "RTB"), "PeriodoBonificacao"), "Nenhum período de bonificação.");
            case "BONUS/RTB/BONIFICACAO":
                return one("Bonificacao", first(first(u.data, "RTB"), "Bonificacao", "periodoId", f.getOrDefault("periodoId", "")));
            case "BONUS/RTB/EXTRATO": {
                for (Element e : kids(first(u.data, "RTB"), "ExtratoBonus", "periodoId", f.getOrDefault("periodoId", ""))) {
                    el(out, "ExtratoBonus", e, "reTelefonica", u.login().getAttribute("reTelefonica"));
                }
                return out.length() > 0 ? out.toString() : noPeriodData();
            }
            case "BONUS/DTH/PERIODO":
                return list("PeriodoBonificacao", kids(first(u.data, "DTH"), "PeriodoBonificacao"), "Nenhum período de bonificação.");
            case "BONUS/DTH/BONIFICACAO":
                return one("Bonificacao", first(first(u.data, "DTH"), "Bonificacao", "periodoId", f.getOrDefault("periodoId", "")));
            case "BONUS/PPR/PERIODO":
                return list("PeriodoBonificacao", kids(first(u.data, "PPR"), "PeriodoBonificacao"), "Nenhum período de PPR.");
            case "BONUS/PPR/BONIFICACAO": {
                Element b = first(first(u.data, "PPR"), "Bonificacao", "mes", f.getOrDefault("mes", ""), "ano", f.getOrDefault("ano", ""));
                if (b == null) {
                    return noPeriodData();
                }
                el(out, "Bonificacao", b, "re", re);
                return out.toString();
            }

            case "RPDA/EXCECAO/VISUALIZAR":
                return list("Periodo", kids(root, "CartaoPonto", "ReColaborador", re), "Nenhum cartão de ponto.");
            case "RPDA/EXCECAO/GESTAO":
                return list("PeriodoGestao", kids(root, "CartaoPonto", "gestor", re), "Nenhum cartão de ponto da sua equipe.");
            case "RPDA/EXCECAO/PERIODO": {
                List<Element> ps = new ArrayList<>();
                for (Element p : kids(root, "PeriodoRpda")) {
                    if (first(root, "CartaoPonto", "ReColaborador", re, "PeriodoId", p.getAttribute("PeriodoId")) != null) {
                        ps.add(p);
                    }
                }
                return list("Periodo", ps, "Nenhum período de ponto.");
            }
            case "RPDA/EXCECAO/ASSINAR": {
                String id = decrypt(f.get("id")).trim();
                Element card = card(u, id, decrypt(f.get("reColaborador")));
                if (card == null) {
                    return status(true, "Cartão de ponto não encontrado.", 3);
                }
                String st = card.getAttribute("statusAssinatura");
                if (st.equals("1")) {
                    return status(true, "O período ainda está em aberto.", 3);
                }
                if (st.equals("3")) {
                    return status(true, "Este cartão de ponto já foi assinado.", 3);
                }
                card.setAttribute("statusAssinatura", "3");
                card.setAttribute("assinadoPor", re);
                card.setAttribute("dataAssinatura", now());
                signatures.put(card.getAttribute("ReColaborador") + "/" + id, decrypt(f.get("assinatura_digital")));
                el(out, "AssinaturaStatus", null, "assinado", "true");
                return out.toString();
            }

            case "APR/PERIODO":
                return list("Periodo", kids(u.data, "AprPeriodo"), "Nenhum período de APR.");
            case "APR/VISUALIZAR":
                return list("Apr", kids(u.data, "Apr", "periodoId", f.getOrDefault("ref", "")), "Nenhuma APR no período.");

            case "FROTA/CHAMADOS/VISUALIZAR":
                return list("DataChamado", kids(u.data, "DataChamado"), "Nenhum chamado encontrado.");
            case "FROTA/CHAMADOS/VEICULO":
                return list("DataVeiculo", kids(u.data, "DataVeiculo"), "Nenhum veículo associado ao seu RE.");
            case "FROTA/CHAMADOS/NOVO": {
                Element v = first(u.data, "DataVeiculo");
                if (v == null) {
                    return status(true, "Nenhum veículo associado ao seu RE.", 3);
                }
                boolean guincho = "3".equals(f.get("tipo"));
                Element c = add(u.data, "DataChamado", "idChamado", nextId("DataChamado", "idChamado"),
                        "idStatusChamado", "1", "statusChamado", "Aberto", "agendamentoDesc", "Aguardando agendamento",
                        "dataAbertura", now(), "obsAbertura", f.getOrDefault("obs", ""), "km", f.getOrDefault("km", ""),
                        "tipo", f.getOrDefault("tipo", ""), "manutencaoDesc", guincho ? "Guincho" : "Manutenção",
                        "obsEncerramento", "", "placaVeiculo", v.getAttribute("placaVeiculo"),
                        "prioridadeDesc", guincho ? "Alta" : "Normal", "reFrotaAbertura", re);
                el(out, "StatusChamadoNovo", null, "idChamado", c.getAttribute("idChamado"));
                return out.toString();
            }
            case "FROTA/CHAMADOS/REAGENDAR": {
                Element c = first(u.data, "DataChamado", "idChamado", f.getOrDefault("idChamado", ""));
                if (c == null || !c.getAttribute("idStatusChamado").equals("2")) {
                    return status(true, "Este chamado não pode ser reagendado.", 3);
                }
                set(c, "idStatusChamado", "1", "statusChamado", "Reagendamento solicitado",
                        "agendamentoDesc", "Aguardando novo agendamento (pedido em " + now() + ")");
                el(out, "StatusChamadoNovo", null, "idChamado", c.getAttribute("idChamado"));
                return out.toString();
            }
            case "FROTA/CHAMADOS/CANCELAR": {
                Element c = first(u.data, "DataChamado", "idChamado", f.getOrDefault("idChamado", ""));
                if (c == null) {
                    return status(true, "Chamado não encontrado.", 3);
                }
                if (!Arrays.asList("1", "2", "6").contains(c.getAttribute("idStatusChamado"))) {
                    return status(true, "Este chamado não está aberto.", 3);
                }
                set(c, "idStatusChamado", "5", "statusChamado", "Cancelado", "idMotivo", f.getOrDefault("idMotivo", ""),
                        "obsEncerramento", "Cancelado pelo colaborador em " + now());
                el(out, "StatusChamadoNovo", null, "idChamado", c.getAttribute("idChamado"));
                return out.toString();
            }

            case "FOLECONOSCO/CONTATOS":
                return list("DataFaleConoscoContatos", kids(root, "DataFaleConoscoContatos"), "Nenhum contato.");
            case "FOLECONOSCO/ENVIAR": {
                String setor = f.getOrDefault("idSetor", "");
                String txt = f.getOrDefault("txt_comentario", "").trim();
                if (first(root, "DataFaleConoscoContatos", "idContato", setor) == null || txt.isEmpty()) {
                    return status(true, "Escolha o setor e escreva sua mensagem.", 3);
                }
                contactMessages.computeIfAbsent(setor, k -> new CopyOnWriteArrayList<>()).add(txt);
                return status(false, "Sua mensagem foi enviada.", 6);
            }
            case "MEUVEICULO/RASTREAR_TOKEN": {
                User owner = u;
                for (User o : users.values()) {
                    if (o.re().equals(f.getOrDefault("re", ""))) {
                        owner = o;
                    }
                }
                Element v = first(owner.data, "DataVeiculo");
                boolean ok = v != null && !v.getAttribute("rastreador").isEmpty();
                el(out, "RastrearDataToken", null, "isOk", String.valueOf(ok),
                        "Msg", ok ? "Veículo " + v.getAttribute("placaVeiculo") + " localizado." : "Nenhum veículo rastreado no seu RE.");
                return out.toString();
            }

            case "WFM/PLIN/ATIVIDADES_PENDENTES":
                return list("AtividadesPendentes", kids(u.data, "AtividadesPendentes"), "Nenhuma atividade pendente.");
            case "WFM/PLIN/ACEITE_ATIVIDADE": {
                Element a = first(u.data, "AtividadesPendentes", "sequenciaId", f.getOrDefault("id", ""));
                if (a == null) {
                    return status(true, "Atividade não encontrada.", 3);
                }
                set(a, "sequenciaAceite", "true", "statusId", "2", "statusDescricao", "Em execução",
                        "aceiteLat", f.getOrDefault("lat", ""), "aceiteLng", f.getOrDefault("lng", ""), "aceiteData", now());
                el(out, "AtividadeAceite", null, "cadastroId", a.getAttribute("cadastroId"), "motivoDescricao", "1");
                return out.toString();
            }
            case "WFM/PLIN/ENCERRAR_ATIVIDADE": {
                Element a = first(u.data, "AtividadesPendentes", "sequenciaId", f.getOrDefault("id", ""), "cadastroId", f.getOrDefault("cadastroId", ""));
                if (a == null || !"true".equals(a.getAttribute("sequenciaAceite"))) {
                    return status(true, "Atividade não encontrada ou não iniciada.", 3);
                }
                u.data.removeChild(a);
                el(out, "AtividadeEncerrar", null, "cadastroId", a.getAttribute("cadastroId"), "motivoDescricao", "1");
                return out.toString();
            }
            case "WFM/PLIN/MOTIVO_EXECUCAO":
                return list("MotivoExecucao", kids(root, "MotivoExecucao"), "Nenhum motivo de execução.");
            case "WFM/PLIN/LISTA_SITES":
                return list("Site", kids(root, "Site"), "Nenhum site.");
            case "WFM/PLIN/INCLUIR_ATIVIDADE": {
                Element motivo = first(root, "MotivoExecucao", "motivoExecId", f.getOrDefault("pMotivo", ""));
                Element site = first(root, "Site", "siteSigla", f.getOrDefault("pSite", "").trim());
                String ta = f.getOrDefault("pNumeroOrigem", "").trim();
                if (motivo == null || site == null || ta.isEmpty()) {
                    return status(true, "Informe o TA, o tipo de atividade e um site válido.", 3);
                }
                boolean fixa = "2".equals(f.get("pIdProduto"));
                String desc = motivo.getAttribute("motivoExecDescricao");
                add(u.data, "AtividadesPendentes", "cadastroId", nextId("AtividadesPendentes", "cadastroId"),
                        "sequenciaId", nextId("AtividadesPendentes", "sequenciaId"), "motivoId", motivo.getAttribute("motivoExecId"),
                        "motivoDescricao", desc, "motivoexcId", motivo.getAttribute("motivoExecId"), "motivoexcDescricao", desc,
                        "cadastroSite", site.getAttribute("siteCm"), "siteDescricao", site.getAttribute("siteDescricao"),
                        "siteSigla", site.getAttribute("siteSigla"), "siteEndereco", site.getAttribute("siteEndereco"),
                        "siteLatitude", site.getAttribute("siteLatitude"), "siteLongitude", site.getAttribute("siteLongitude"),
                        "siteContrato", site.getAttribute("siteContrato"), "segmentoId", fixa ? "2" : "1",
                        "segmentoDescricao", fixa ? "FIXA" : "MÓVEL", "tipoExecId", "2", "tipoExecDescricao", "Serviço excedente",
                        "sequenciaMotivoId", motivo.getAttribute("motivoExecId"), "statusId", "1", "statusDescricao", "Pendente",
                        "sequenciaDataRef", now().substring(0, 10), "cadastroNumeroOrigem", ta,
                        "cadastroDataOrigem", now().substring(0, 10), "sequenciaAceite", "false");
                el(out, "AtividadeCadastro", null, "numeroTa", ta, "retorno", "true");
                return out.toString();
            }
            case "WFM/PLIN/LISTA_VEICULOS_POOL": {
                String placa = f.getOrDefault("placa", "").trim();
                List<Element> vs = new ArrayList<>();
                for (Element v : kids(root, "VeiculoPool", "re", re)) {
                    if (placa.isEmpty() || placa.equalsIgnoreCase(v.getAttribute("placa"))) {
                        vs.add(v);
                    }
                }
                return list("VeiculoPool", vs, "Nenhum veículo pool em uso.");
            }
            case "WFM/PLIN/INCLUIR_VEICULO_POOL": {
                String placa = f.getOrDefault("placa", "").trim().toUpperCase();
                String sup = u.data.getAttribute("supervisor");
                Element held = first(root, "VeiculoPool", "placa", placa);
                if (first(root, "PoolVeiculo", "placa", placa) == null) {
                    el(out, "VeiculoPoolStatus", null, "sucesso", "3", "msg", "A placa " + placa + " não é de um veículo pool.", "nmSupervisor", sup);
                } else if (held != null && !held.getAttribute("re").equals(re)) {
                    el(out, "VeiculoPoolStatus", null, "sucesso", "2", "msg", "Veículo em uso por outro colaborador.", "nmSupervisor", sup,
                            "re", held.getAttribute("re"), "nmColaborador", held.getAttribute("colaboradorNm"),
                            "colaboradorCelular", held.getAttribute("colaboradorCelular"),
                            "DataInicial", held.getAttribute("fmtDataInicial") + " " + held.getAttribute("fmtHoraInicial"));
                } else if (!kids(root, "VeiculoPool", "re", re).isEmpty()) {
                    el(out, "VeiculoPoolStatus", null, "sucesso", "3", "msg", "Devolva o veículo pool que está com você antes de pegar outro.", "nmSupervisor", sup);
                } else {
                    String[] dt = now().split(" ");
                    add(root, "VeiculoPool", "veiculoUtilizadoId", nextId("VeiculoPool", "veiculoUtilizadoId"), "placa", placa,
                            "re", re, "colaboradorNm", u.login().getAttribute("nmLogin"), "colaboradorCelular", u.data.getAttribute("celular"),
                            "fmtDataInicial", dt[0], "fmtHoraInicial", dt[1], "fmtDataFinal", "", "fmtHoraFinal", "",
                            "msgTempDescricao", "Em uso desde " + now(), "veiculoEntregue", "false");
                    el(out, "VeiculoPoolStatus", null, "sucesso", "1", "msg", "Veículo " + placa + " liberado para você.", "nmSupervisor", sup,
                            "re", re, "nmColaborador", u.login().getAttribute("nmLogin"), "colaboradorCelular", u.data.getAttribute("celular"),
                            "DataInicial", now());
                }
                return out.toString();
            }
            case "WFM/PLIN/DEVOLVER_VEICULO_POOL": {
                Element v = first(root, "VeiculoPool", "veiculoUtilizadoId", f.getOrDefault("id", ""), "re", re);
                if (v == null) {
                    return status(true, "Veículo pool não encontrado.", 3);
                }
                root.removeChild(v);
                return status(false, "Veículo " + v.getAttribute("placa") + " devolvido.", 6);
            }

            case "WFM/OPERACIONAL/CHECKIN": {
                Map<String, String> c = new LinkedHashMap<>(f);
                c.remove("token");
                c.put("data", now());
                u.checkins.add(c);
                return status(false, "Check-in registrado.", 6);
            }
            case "WFM/OPERACIONAL/CHECK_NOTIFICACAO": {
                List<Element> open = kids(u.data, "AlertaWfm", "visualizada", "false");
                Element a = open.isEmpty() ? null : open.get(open.size() - 1);
                el(out, "Check", a, "qtdMsgNaoLidas", String.valueOf(open.size()));
                return out.toString();
            }
            case "WFM/OPERACIONAL/STATUS_NOTIFICACAO": {
                String id = f.getOrDefault("idNotificacao", "");
                boolean recebida = "true".equals(f.get("recebidaOuVisulizada"));
                u.notificationStatus.add(id + ":" + recebida);
                Element a = first(u.data, "AlertaWfm", "idNotificacao", id);
                if (a == null) {
                    return status(true, "Alerta não encontrado.", 3);
                }
                a.setAttribute(recebida ? "recebida" : "visualizada", "true");
                return status(false, "Situação do alerta registrada.", 6);
            }
            case "ANIEL/MATERIAL/SALDOBX":
                return list("MaterialSaldoBx", kids(u.data, "MaterialSaldoBx", "re", re), "Nenhum material em seu saldo.");
            default:
                return null;
        }
    }

    /** The time card of a signature or download: own when reColaborador is empty or "0", else one of the user's team. */
    private Element card(User u, String periodoId, String reColaborador) {
        String re = u.re();
        String target = reColaborador == null || reColaborador.trim().isEmpty() || reColaborador.trim().equals("0") ? re : reColaborador.trim();
        Element c = first(root, "CartaoPonto", "ReColaborador", target, "PeriodoId", periodoId.trim());
        return c != null && (target.equals(re) || c.getAttribute("gestor").equals(re)) ? c : null;
    }

    private static String noPeriodData() {
        return status(true, "Não há dados para o período selecionado.", 3);
    }

    // ---- downloads ----

    private byte[] cardPdf(User u, Map<String, String> f) {
        String re = f.get("ReColaborador");
        Element c = card(u, f.getOrDefault("PeriodoId", ""), re == null ? null : decrypt(re));
        if (c == null) {
            return null;
        }
        String[] st = {"", "Em aberto", "Aguardando assinatura", "Assinado"};
        int s = num(c.getAttribute("statusAssinatura"));
        return pdf("Cartao de Ponto - " + c.getAttribute("NomePeriodo"),
                "Colaborador: " + c.getAttribute("NomeColaborador") + " (RE " + c.getAttribute("ReColaborador") + ")",
                "Periodo: " + c.getAttribute("NomePeriodo") + " (" + c.getAttribute("Mes") + "/" + c.getAttribute("Ano") + ")",
                "Situacao: " + (s >= 1 && s <= 3 ? st[s] : "?") + ("true".equals(c.getAttribute("isPlin")) ? " - PLIN" : ""),
                "Emitido para " + u.login().getAttribute("nmLogin") + " em " + now());
    }

    private byte[] aprPdf(User u, Map<String, String> f) {
        for (Element a : kids(u.data, "Apr", "chave", f.getOrDefault("chave", ""), "numeroServico", f.getOrDefault("numeroServico", ""))) {
            String pid = f.getOrDefault("idApr", "");
            if (a.getAttribute("periodoId").equals(pid) || a.getAttribute("idApr").equals(pid)) {
                Element p = first(u.data, "AprPeriodo", "id", a.getAttribute("periodoId"));
                return pdf("APR - Servico " + a.getAttribute("numeroServico"),
                        "Colaborador: " + u.login().getAttribute("nmLogin") + " (RE " + u.re() + ")",
                        "Periodo: " + (p == null ? "" : p.getAttribute("nmPeriodo")),
                        "Data: " + a.getAttribute("data") + "  Respondida em: " + a.getAttribute("dataResposta"),
                        "Questionario " + a.getAttribute("idQuestionario") + "  Chave " + a.getAttribute("chave") + "  APR " + a.getAttribute("idApr"));
            }
        }
        return null;
    }

    /** A one-page PDF with a title and lines of text (Helvetica, WinAnsi), with a correct xref. */
    static byte[] pdf(String title, String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + pdfText(title) + ") Tj /F1 11 Tf");
        for (String l : lines) {
            text.append(" 0 -24 Td (").append(pdfText(l)).append(") Tj");
        }
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Title (" + pdfText(title) + ") /Producer (AWMP stand-in) >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            pdf.append(String.format("%010d 00000 n \n", o));
        }
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** PDF string text: one Latin-1 byte per char, so byte offsets equal char offsets. */
    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') {
                b.append('\\');
            }
            b.append(ch < 32 || ch > 255 ? '?' : ch);
        }
        return b.toString();
    }

    /** The RH photo: a plain portrait drawn in a colour of the user's own. */
    private static byte[] photo(User u) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(Color.HSBtoRGB((u.username.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.WHITE);
        g.fillOval(50, 25, 60, 60);
        g.fillOval(25, 95, 110, 110);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: a small zip naming the version the server offers. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.portal.ability\" versionCode=\""
                    + first(root, "UpdateCheck").getAttribute("versionCode") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\nCreated-By: AWMP stand-in\n".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- crypto (as com.portal.ability.utils.Crypto) ----

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(DEV_KEY), "AES"), new IvParameterSpec(IV));
        return c;
    }

    /** Base64 with a line break every 76 characters and at the end, as Android's Base64.DEFAULT. */
    public static String encrypt(String s) {
        try {
            byte[] b = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(b) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a request value; "" when absent or not decryptable. */
    public static String decrypt(String s) {
        try {
            return s == null ? "" : new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- XML ----

    private static List<Element> list(NodeList nl) {
        List<Element> r = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
            r.add((Element) nl.item(i));
        }
        return r;
    }

    /** Child elements of parent named tag whose attributes match the name/value pairs. */
    static List<Element> kids(Element parent, String tag, String... match) {
        if (parent == null) {
            return Collections.emptyList();
        }
        List<Element> r = new ArrayList<>();
        outer:
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                for (int i = 0; i < match.length; i += 2) {
                    if (!((Element) n).getAttribute(match[i]).equals(match[i + 1])) {
                        continue outer;
                    }
                }
                r.add((Element) n);
            }
        }
        return r;
    }

    static Element first(Element parent, String tag, String... match) {
        List<Element> l = kids(parent, tag, match);
        return l.isEmpty() ? null : l.get(0);
    }

    private static void set(Element e, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            e.setAttribute(kv[i], kv[i + 1]);
        }
    }

    private Element add(Element parent, String tag, String... kv) {
        Element e = doc.createElement(tag);
        set(e, kv);
        parent.appendChild(e);
        return e;
    }

    /** Above every id of tag/attr the data holds or held (lastIds starts from the file), so no id is reused. */
    private String nextId(String tag, String attr) {
        int max = lastIds.getOrDefault(tag + "/" + attr, 0);
        for (Element e : list(doc.getElementsByTagName(tag))) {
            max = Math.max(max, num(e.getAttribute(attr)));
        }
        lastIds.put(tag + "/" + attr, max + 1);
        return String.valueOf(max + 1);
    }

    /** One reply element: src's attributes, then the given name/value pairs over them. */
    private static void el(StringBuilder out, String tag, Element src, String... kv) {
        Map<String, String> a = new LinkedHashMap<>();
        if (src != null) {
            NamedNodeMap m = src.getAttributes();
            for (int i = 0; i < m.getLength(); i++) {
                a.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
            }
        }
        for (int i = 0; i < kv.length; i += 2) {
            a.put(kv[i], kv[i + 1]);
        }
        out.append('<').append(tag);
        for (Map.Entry<String, String> e : a.entrySet()) {
            out.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        }
        out.append("/>\n");
    }

    private static String list(String tag, List<Element> items, String emptyMsg) {
        StringBuilder out = new StringBuilder();
        for (Element e : items) {
            el(out, tag, e);
        }
        return items.isEmpty() ? status(true, emptyMsg, 3) : out.toString();
    }

    private static String one(String tag, Element e) {
        return e == null ? noPeriodData() : list(tag, Collections.singletonList(e), "");
    }

    static String status(boolean erro, String msg, int code) {
        StringBuilder out = new StringBuilder();
        el(out, "Status", null, "isErro", String.valueOf(erro), "msgErro", msg, "statusCode", String.valueOf(code));
        return out.toString();
    }

    /** Attribute text; non-ASCII as character references, so the reply reads the same in any charset. */
    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (int ch : s.codePoints().toArray()) {
            if (ch == '&') {
                b.append("&amp;");
            } else if (ch == '<') {
                b.append("&lt;");
            } else if (ch == '>') {
                b.append("&gt;");
            } else if (ch == '"') {
                b.append("&quot;");
            } else if (ch < 32 || ch > 126) {
                b.append("&#").append(ch).append(';');
            } else {
                b.append((char) ch);
            }
        }
        return b.toString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "85,50" or "85.50". */
    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }
}
